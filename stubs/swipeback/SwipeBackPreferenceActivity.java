// Stands in for the swipe-back library's SwipeBackPreferenceActivity (not served here): a
// PreferenceActivity that a swipe from the left edge, past a third of the screen, closes.
package swipeback;

import android.preference.PreferenceActivity;
import android.view.MotionEvent;

public class SwipeBackPreferenceActivity extends PreferenceActivity {
    private float downX = -1;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int width = getWindow().getDecorView().getWidth();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX() < 24 * getResources().getDisplayMetrics().density ? event.getX() : -1;
        } else if (event.getAction() == MotionEvent.ACTION_UP && downX >= 0) {
            boolean swiped = event.getX() - downX > width / 3f;
            downX = -1;
            if (swiped) {
                finish();
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
