package compose

import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView

/** Shows content over the activity's own views, which stay: the dialogs it opens come on top. */
fun ComponentActivity.setContent(content: @Composable () -> Unit) {
    val view = ComposeView(this)
    view.setContent(content)
    addContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
}
