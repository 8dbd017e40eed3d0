package session;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

/**
 * The media chosen for casting.
 */
public final class CastMediaManager {
    public static final CastMediaManager instance = new CastMediaManager();
    private Media currentMedia;

    public Media createMedia(AppCompatActivity activity, String path) {
        return new Media(path, new File(path).getName());
    }

    public Media getCurrentMedia() {
        return currentMedia;
    }

    public void setCurrentMedia(Media media) {
        currentMedia = media;
    }

    /**
     * A media file: its path and the name shown for it.
     */
    public static final class Media {
        public final String path;
        public final String title;

        Media(String path, String title) {
            this.path = path;
            this.title = title;
        }
    }
}
