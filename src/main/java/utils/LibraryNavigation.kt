package utils

/** The video library's lists are screens of their own: none has a page to go back to inside it. */
object LibraryNavigation {
    fun canGoBack(): Boolean = false
}
