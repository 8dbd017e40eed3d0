// Stands in for the swipe-back library's SwipeBackActivity (not served here): a swipe from the
// left edge to the right, past a third of the screen, closes the screen.
package swipeback;

import android.app.Activity;
import android.view.MotionEvent;

public class SwipeBackActivity extends Activity {
    private final EdgeSwipe swipe = new EdgeSwipe();

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return swipe.closes(this, event) || super.dispatchTouchEvent(event);
    }
}
