package playback

/** The song option icons under the name the search screen uses. */
typealias SortIds = MenuIcons
