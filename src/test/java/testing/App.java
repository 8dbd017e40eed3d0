package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.musicplayer8.service.MusicService;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import app.edit.QueueManager;
import app.mediasession.PlayerController;
import kx.music.equalizer.player.MainActivity;
import kx.music.equalizer.player.util.DeviceUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The app as it starts: the main screen over a test library, with the player service it starts.
 */
public class App {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final MusicService service;

    public App(TestLibrary library) {
        QueueManager.getInstance().setQueue(null);
        library.install();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        service = Robolectric.buildService(MusicService.class, shadowOf(activity).getNextStartedService())
                .create().startCommand(0, 1).get();
        settle();
        // The tap guard remembers the last tap across tests, whose clocks start again.
        try {
            java.lang.reflect.Field last = DeviceUtils.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, -1000);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper until the background loads have shown, and lays the screen out.
     */
    public void settle() {
        for (int i = 0; i < 10; i++) {
            Looping.idleFor(100);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        layout(activity);
    }

    public static void layout(Activity activity) {
        layout(activity.getWindow().getDecorView());
    }

    /**
     * Lays a window's views out on a 480 x 1600 screen.
     */
    public static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
    }

    /**
     * Waits until the queue's song at index plays. The queue moves at once, but the song loads
     * 150 ms later, and until then the song before may still play; the test songs differ in length.
     */
    public static void untilPlaying(MusicService service, int index) {
        Looping.until(() -> PlayerController.getQueuePosition() == index && service.isPlaying()
                && service.getDuration() == PlayerController.getCurrentSong().getDuration());
    }

    public void finish() {
        service.onDestroy();
    }

    /**
     * The texts of one view in each row of the list.
     */
    public static List<String> rows(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            texts.add(holder == null ? null : ((TextView) holder.itemView.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    public static void clickRow(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    public static RecyclerView list(Fragment fragment, int id) {
        return fragment.requireView().findViewById(id);
    }

    /**
     * Chooses the item with this title in the popup menu on top of the screen.
     */
    public void choose(String title) {
        pickMenuItem(title);
        settle();
    }

    /**
     * Chooses the item with this title in the popup menu on top of the screen, without waiting.
     */
    public static void pickMenuItem(String title) {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        ListView menu = (ListView) find(windows.get(windows.size() - 1), view -> view instanceof ListView);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            Object item = menu.getAdapter().getItem(i);
            if (item != null && title.equals(item.toString())) {
                menu.performItemClick(null, i, menu.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /**
     * The first view of the tree, depth first, that matches; null if none does.
     */
    public static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
