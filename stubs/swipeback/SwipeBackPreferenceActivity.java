// Stands in for the swipe-back library's SwipeBackPreferenceActivity (not served here): a
// PreferenceActivity that a swipe from the left edge, past a third of the screen, closes.
package swipeback;

import android.preference.PreferenceActivity;
import android.view.MotionEvent;

public class SwipeBackPreferenceActivity extends PreferenceActivity {
    private final EdgeSwipe swipe = new EdgeSwipe();

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return swipe.closes(this, event) || super.dispatchTouchEvent(event);
    }
}
