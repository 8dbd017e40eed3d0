/*
 * Watches for sideways drags: it takes the gesture from its children once a move has gone far
 * enough sideways, and on lift it tells the listener when the drag spanned more than a third of
 * the width.
 */
package kx.music.equalizer.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A layout that tells its listener when the user slides it away sideways (more than a third of
 * its width).
 */
public class SildingFinishLayout extends FrameLayout {

    public interface SlideFinishListener {
        void onSlideFinished();

        void onSlideEnd();
    }

    private SlideFinishListener listener;
    /**
     * Either touch method sets this on a down. onTouchEvent does not get the down when a child
     * handled it first, so the value set in onInterceptTouchEvent is then the one in use.
     */
    private float downX;

    public SildingFinishLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSildingFinishListener(SlideFinishListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        }
        // Only moves are intercepted, and only once they stray more than 24 px from the down in
        // either direction; after that the child loses the gesture.
        return event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > 24;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP
                && Math.abs(event.getX() - downX) > getWidth() / 3f && listener != null) {
            listener.onSlideFinished();
        }
        // Returning true, even for a down, keeps the later events of the gesture coming here.
        return true;
    }
}
