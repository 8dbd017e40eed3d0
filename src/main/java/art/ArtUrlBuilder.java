package art;

import android.content.Context;

import app.music.artwork.MediaStoreHelper;

/**
 * The address of a song's cover art.
 */
public class ArtUrlBuilder {
    public static String build(Context context, long songId, long albumId) {
        return MediaStoreHelper.getCoverUri(context, songId, albumId, 0);
    }
}
