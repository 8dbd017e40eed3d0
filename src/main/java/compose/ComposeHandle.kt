package compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.window.Dialog

/** A dialog shown from composition; dispose() flips it: a shown one closes, a closed one shows. */
class ComposeHandle private constructor(shown: Boolean) {

    private var shown by mutableStateOf(shown)

    fun dispose() {
        shown = !shown
    }

    companion object {
        /** Remembers a handle and shows content (given the handle) in a dialog while it is shown. */
        @Composable
        fun create(shown: Boolean = true, content: @Composable (ComposeHandle) -> Unit): ComposeHandle {
            val handle = remember { ComposeHandle(shown) }
            if (handle.shown) {
                Dialog(onDismissRequest = { handle.dispose() }) {
                    content(handle)
                }
            }
            return handle
        }
    }
}
