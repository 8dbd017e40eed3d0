package testing;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

import videomedia.MediaInfo;

/**
 * Video files that Robolectric's MediaPlayer plays.
 */
public class Videos {
    /** A video of the given length (ms) in the folder. */
    public static MediaInfo video(File folder, long id, String title, int duration) throws IOException {
        File file = new File(folder, title + ".mp4");
        file.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(duration, 0));
        MediaInfo info = new MediaInfo();
        info.setId(id);
        info.setTitle(title);
        info.setPath(file.getPath());
        return info;
    }
}
