package kx.music.equalizer.player;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Media library helpers of the main screens.
 */
public class MediaUtils {

    /**
     * Deletes the song's file and its MediaStore row.
     */
    public static void deleteTrack(Context context, long id) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] args = {String.valueOf(id)};
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Audio.Media.DATA},
                MediaStore.Audio.Media._ID + "=?", args, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                new File(cursor.getString(0)).delete();
            }
        }
        resolver.delete(uri, MediaStore.Audio.Media._ID + "=?", args);
    }

    public static void deleteTracks(Context context, long[] ids) {
        for (long id : ids) {
            deleteTrack(context, id);
        }
    }
}
