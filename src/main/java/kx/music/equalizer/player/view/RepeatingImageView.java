package kx.music.equalizer.player.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * The RepeatingImageView class is a companion to ImageView that
 * notifies a listener repeatedly while the user continues to hold
 * down the view after a long press.
 */
public class RepeatingImageView extends ImageView {

    private long repeatIntervalMs = 500; // How often to repeat the initial quick repeat actions.
    private int repeatCount;       // The number of times the action was called so far
    private long lastPressTime;          // The time at which the long press started
    private RepeatListener listener;


    public RepeatingImageView(Context context) {
        super(context);
    }

    /**
     * Forwards the call to super.
     * @param context
     * @param attrs
     */
    public RepeatingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setLongClickable(true);
    }

    /**
     * Forwards the call to super and sets the view to be
     * focusable and long clickable.
     * @param context
     * @param attrs
     * @param defStyle
     */
    public RepeatingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Makes the view focusable and long-clickable.
        setFocusable(true);
        setLongClickable(true);
    }

    /**
     * Sets the listener to be called repeatedly.
     *
     * @param listener    the single click listener
     * @param intervalMs    The time between repeats in milliseconds
     */
    public void setRepeatListener(RepeatListener listener, long intervalMs) {
        this.listener = listener;
        this.repeatIntervalMs = intervalMs;
    }

    /**
     * Implements the behavior for when the button is pressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // need to call super to set pressed state
                super.onKeyDown(keyCode, event);
                // The down event for DPAD_CENTER and ENTER is always consumed after super sets the
                // pressed state.
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Implementation of the behavior for when the button is finally released.
     * We need to call the user supplied callback's up method and mark the button
     * as released.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // need to call super to clear pressed state
                removeCallbacks(repeatRunnable);
                // A nonzero lastPressTime means a long press started. A short press reports
                // nothing.
                if (lastPressTime != 0) {
                    notifyRepeat(true);
                    lastPressTime = 0;
                }
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            removeCallbacks(repeatRunnable);
            if (lastPressTime != 0) {
                notifyRepeat(true);
                lastPressTime = 0;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performLongClick() {
        // 0 means no long press is in progress; release checks it before sending the final call.
        lastPressTime = SystemClock.elapsedRealtime();
        repeatCount = 0;
        // The first repeat fires immediately, then every repeatIntervalMs while the view stays
        // pressed.
        post(repeatRunnable);
        return true;
    }

    private Runnable repeatRunnable = new Runnable() {
        public void run() {
            notifyRepeat(false);
            // Rescheduling stops once the view is no longer pressed; release also removes any
            // pending post.
            if (isPressed()) {
                postDelayed(this, repeatIntervalMs);
            }
        }
    };

    private void notifyRepeat(boolean end) {
        long now = SystemClock.elapsedRealtime();
        if (listener != null) {
            // The final call passes -1 and does not advance the counter. For example, holding for
            // 1.2 s at 500 ms gives counts 0, 1, 2 at about 0, 500 and 1000 ms, then -1 with about
            // 1200 ms.
            listener.onRepeat(this, now - lastPressTime, end ? -1 : repeatCount++);
        }
    }

    /**
     * An interface for a call back to be invoked repeatedly while a view is pressed.
     */
    public interface RepeatListener {
        /**
         * Called one or more times while a view is continuously held down.  The
         * listener is not called if the user does a short tap. If the totalRepeatCount
         * is -1, this is the last repeat -- the view has been released. This is so the
         * listener can know the total amount of time the user held down the view.
         *
         * @param view             The view being pressed.
         * @param totalElapsedTime The total time in milliseconds that the view has been held down.
         * @param repeatCount      The number of times this call back has been called preceding this
         *                         call. The first one is numbered 0. The last one (when the view is
         *                         released) is -1.
         */
        public void onRepeat(View view, long totalElapsedTime, int repeatCount);
    }
}
