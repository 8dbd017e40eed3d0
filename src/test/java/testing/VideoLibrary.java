/*
 * Builds video files under a root that AudioFolderProvider serves, and gives each one a duration
 * of ten ms per byte in both Robolectric's metadata reader and its MediaPlayer. The static helpers
 * work on the activity's video list: titles waits until the list holds a given number of rows and
 * reads them, choose opens a row's menu and picks an item, and closeDatabase drops the
 * MediaDatabase singleton between tests.
 */
package testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.video.mediadiscoverer.data.db.MediaDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import kx.music.equalizer.player.pro.R;
import media.provider.AudioFolderProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

/**
 * Small video files in folders, served by the MediaStore stand-in, each with a length that
 * Robolectric's metadata reader and MediaPlayer report.
 */
public class VideoLibrary {
    public final File root;

    public VideoLibrary(File root) {
        this.root = root;
        root.mkdirs();
        AudioFolderProvider.setFolder(root);
        Robolectric.setupContentProvider(AudioFolderProvider.class, AudioFolderProvider.AUTHORITY);
        // Registers block counts for the data directory with the StatFs shadow, so space queries
        // on it get answers.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
    }

    /** A video file of size bytes in the folder, last changed at the given second. */
    public File add(String folder, String title, int size, long modifiedSeconds) throws IOException {
        File file = new File(new File(root, folder), title + ".mp4");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            byte[] bytes = new byte[size];
            for (int i = 0; i < size; i++) {
                // The bytes depend on the title length, so equal-sized files with titles of
                // different lengths differ in content: for "ab" byte 1 is 1×7+2 = 9.
                bytes[i] = (byte) (i * 7 + title.length());
            }
            out.write(bytes);
        }
        // Seconds become milliseconds, the unit File uses, so 60 is stored as 60000.
        file.setLastModified(modifiedSeconds * 1000);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(size * 10));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(size * 10, 0));
        return file;
    }

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The titles the screen's list shows, once it shows count rows. */
    public static List<String> titles(Activity activity, int count) {
        // Layout runs on each check because rows are only bound once the list is measured and laid
        // out.
        Looping.until(() -> {
            App.layout(activity);
            RecyclerView list = activity.findViewById(R.id.rv_video);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == count;
        });
        // A final layout makes sure holders exist for the rows before rows reads them; rows with
        // no holder come back as null.
        App.layout(activity);
        return App.rows(activity.findViewById(R.id.rv_video), R.id.video_item_title);
    }

    /** Opens the row's menu and chooses the item with this title. */
    public static void choose(Activity activity, int row, int titleId) {
        RecyclerView list = activity.findViewById(R.id.rv_video);
        // Throws if the row has no holder, that is if it is not laid out.
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.video_item_more).performClick();
        // The idle lets the popup appear before pickMenuItem looks for it in the top window.
        Looping.idleFor(100);
        App.pickMenuItem(activity.getString(titleId));
        Looping.idleFor(100);
    }

    /** Closes the database so that the next test opens its own. */
    public static void closeDatabase() throws Exception {
        Field field = MediaDatabase.class.getDeclaredField("sInstance");
        field.setAccessible(true);
        MediaDatabase database = (MediaDatabase) field.get(null);
        // Nothing is done when no test opened the database; otherwise it is closed and the static
        // field cleared.
        if (database != null) {
            database.close();
            field.set(null, null);
        }
    }
}
