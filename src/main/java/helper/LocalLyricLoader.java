package helper;

import android.content.Context;

import app.lyric.LyricApi;
import model.Song;

/**
 * Loads the lyric of an online song: the lyric cache first, then the network.
 */
public class LocalLyricLoader {
    public static void load(Context context, Song song) {
        LyricApi.downloadLyric(context, song.getId(), song.getTitle(), song.getArtist(), false, true,
                event -> kotlin.Unit.INSTANCE, 0L);
    }
}
