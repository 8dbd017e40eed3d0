/*
 * Checks how MediaButtonHandler turns media-button intents into listener calls. A recording
 * listener appends one name per callback to a shared list, and each test feeds the handler intents
 * built from a key action and code. Headset-hook presses are spaced with real sleeps, because the
 * handler times clicks by the wall clock, while the delayed result is released by idling the
 * looper.
 */
package app.mediasession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Looping;

/**
 * How MediaButtonHandler counts headset clicks.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaButtonHandlerTest {
    /**
     * Filled by the listener in call order and compared whole, so any extra or missing callback
     * fails the test.
     */
    private final List<String> heard = new ArrayList<>();

    private MediaButtonHandler handler() {
        MediaButtonHandler handler = new MediaButtonHandler();
        handler.setListener(new MediaButtonListener() {
            @Override public void onSingleClick() { heard.add("single"); }
            @Override public void onDoubleClick() { heard.add("double"); }
            @Override public void onTripleClick() { heard.add("triple"); }
            @Override public void onNext() { heard.add("next"); }
            @Override public void onPrevious() { heard.add("previous"); }
            @Override public void onPlayPause() { heard.add("playPause"); }
        });
        return handler;
    }

    private static Intent key(int action, int code) {
        return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code));
    }

    @Test
    public void aFourthQuickClickStartsTheCountAgain() throws InterruptedException {
        // Waiting 900 ms first keeps any click from an earlier test out of this series.
        Thread.sleep(900);
        MediaButtonHandler handler = handler();
        // Four presses 20 ms apart: the test expects the fourth to restart the count, so only one
        // single click is reported when the wait ends.
        for (int i = 0; i < 4; i++) {
            assertTrue(handler.handleMediaButton(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)));
            Thread.sleep(20);
        }
        // 1100 ms of looper time lets the pending click decision run.
        Looping.idleFor(1100);
        assertEquals(List.of("single"), heard);
    }

    @Test
    public void dedicatedKeysActAtOnceAndKeyUpIsLeft() {
        MediaButtonHandler handler = handler();
        handler.handleMediaButton(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
        handler.handleMediaButton(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        handler.handleMediaButton(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        // A key-up is expected to be refused with false and to add nothing to the list.
        assertFalse(handler.handleMediaButton(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK)));
        Looping.idleFor(10);
        // The expected order is playPause, next, previous, not the order of the presses; a 10 ms
        // idle is enough because these keys do not wait on click timing.
        assertEquals(List.of("playPause", "next", "previous"), heard);
    }
}
