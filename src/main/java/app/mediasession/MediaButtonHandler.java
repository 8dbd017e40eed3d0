/*
 * Turns media-button intents into listener calls: previous and next go through a Handler message,
 * play/pause is called at once, and any other key counts as a click. Presses closer together than
 * the interval raise a count, and a delayed message sent after the timeout reports a single,
 * double or triple click from that count. The count and the last click time are static, so every
 * instance shares them.
 */
package app.mediasession;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

public class MediaButtonHandler extends BaseMediaButtonHandler {
    /**
     * Presses after the first in a burst, cycling 0, 1, 2, which the delayed report maps to
     * single, double and triple click.
     */
    private static int clickCount = 0;
    private static long lastClickTime = 0;
    private MediaButtonListener listener;
    private long lastPressTime = 0;
    private long previousPressTime = 0;
    /**
     * Largest gap in milliseconds that continues a burst; being below clickTimeoutMs, it means the
     * previous press's report is still queued when a continuing press arrives.
     */
    private int clickIntervalMs = 800;
    private long clickTimeoutMs = 1000;
    /**
     * A Handler built with no arguments binds to the looper of the thread that constructs this
     * object, so listener calls run on that thread; message 2 reports the click count, 3 means
     * next and 4 means previous.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    if (clickCount == 0) {
                        if (listener != null) {
                            listener.onSingleClick();
                        }
                    } else if (clickCount == 1) {
                        if (listener != null) {
                            listener.onDoubleClick();
                        }
                    } else if (clickCount == 2) {
                        if (listener != null) {
                            listener.onTripleClick();
                        }
                    }
                    break;
                case 3:
                    if (listener != null) {
                        listener.onNext();
                    }
                    break;
                case 4:
                    if (listener != null) {
                        listener.onPrevious();
                    }
                    break;
            }
        }
    };

    protected void handleClick() {
        previousPressTime = lastClickTime;
        lastPressTime = System.currentTimeMillis();
        lastClickTime = lastPressTime;
        long diff = lastPressTime - previousPressTime;
        int curClickCount = clickCount;
        // Example: presses at 0, 500 and 1100 ms give counts 0, 1 and 2, and the report fires at
        // 2100 ms as a triple click; a fourth quick press wraps back to 0. A gap of zero or of 800
        // ms or more starts a new burst, and the very first press, compared against 0, always
        // does.
        if (diff > 0 && diff < clickIntervalMs) {
            // Dropping the queued report means only the last press of a burst produces a report.
            handler.removeMessages(2);
            if (curClickCount == 0) {
                clickCount = 1;
            } else if (curClickCount == 1) {
                clickCount = 2;
            } else if (curClickCount == 2) {
                clickCount = 0;
            }
        } else {
            clickCount = 0;
        }
        handler.sendEmptyMessageDelayed(2, clickTimeoutMs);
    }

    public boolean handleMediaButton(Intent intent) {
        // Only ACTION_DOWN events are consumed and return true; key-up events, intents without a
        // key event and other actions return false.
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event == null) return false;
            int keycode = event.getKeyCode();
            int action = event.getAction();
            if (action == KeyEvent.ACTION_DOWN) {
                if (keycode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                    handler.sendEmptyMessage(4);
                } else if (keycode == KeyEvent.KEYCODE_MEDIA_NEXT) {
                    handler.sendEmptyMessage(3);
                } else if (keycode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                    if (listener != null) {
                        listener.onPlayPause();
                    }
                } else {
                    // Any key code other than previous, next and play/pause feeds the click
                    // counter.
                    handleClick();
                }
                return true;
            }
        }
        return false;
    }

    public void setListener(MediaButtonListener listener) {
        this.listener = listener;
    }
}
