// Stands in for the swipe-back library's SwipeBackActivity (not served here): a swipe from the
// left edge to the right, past a third of the screen, closes the screen.
package swipeback;

import android.app.Activity;
import android.view.MotionEvent;

public class SwipeBackActivity extends Activity {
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
