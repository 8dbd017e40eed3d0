package dialog

/** Told what the user chose in a dialog. */
interface DialogCallback<T> {
    fun onResult(result: T)
}
