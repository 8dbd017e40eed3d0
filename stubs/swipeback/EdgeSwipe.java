// Part of the swipe-back stand-in (the library is not served here): the gesture both of its base
// activities share.
package swipeback;

import android.app.Activity;
import android.view.MotionEvent;

/**
 * A swipe from the left edge to the right, past a third of the screen, closes the activity.
 */
class EdgeSwipe {
    private float downX = -1;

    /**
     * True when the touch closed the activity.
     */
    boolean closes(Activity activity, MotionEvent event) {
        int width = activity.getWindow().getDecorView().getWidth();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX() < 24 * activity.getResources().getDisplayMetrics().density ? event.getX() : -1;
        } else if (event.getAction() == MotionEvent.ACTION_UP && downX >= 0) {
            boolean swiped = event.getX() - downX > width / 3f;
            downX = -1;
            if (swiped) {
                activity.finish();
                return true;
            }
        }
        return false;
    }
}
