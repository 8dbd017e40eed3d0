/*
 * Deletes songs by MediaStore id: for each id it reads the file path from the audio table, deletes
 * the file, then deletes the row, and reports progress and the outcome through a
 * MediaFileManager.DeleteCallback. An id is skipped without a report when it has no row, when its
 * file is still there after the delete, or when removing the row affects nothing. All of this runs
 * on the caller's thread.
 */
package deletion;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import files.MediaFileManager;

/**
 * Deletes songs: each one's file and MediaStore row.
 */
public class MediaDeleter {
    /**
     * Reports each deleted song, then success with the deleted ids, or failure when none could
     * be deleted.
     */
    public static void deleteMusic(Context context, long[] ids, MediaFileManager.DeleteCallback callback) {
        ContentResolver resolver = context.getContentResolver();
        List<Long> deleted = new ArrayList<>();
        // The index i given to onItemDeleted counts every id, skipped ones included: with ids {7,
        // 8, 9} where 8 fails, the reports are positions 0 and 2 of a total of 3.
        for (int i = 0; i < ids.length; i++) {
            String[] args = {String.valueOf(ids[i])};
            String path = null;
            try (Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media.DATA}, MediaStore.Audio.Media._ID + "=?", args, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
            }
            if (path == null) {
                continue;
            }
            File file = new File(path);
            // A file that is already gone still counts as deleted, because exists() is then false;
            // only a file that stays on disk stops the row removal.
            if (!file.delete() && file.exists()) {
                continue;
            }
            if (resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID + "=?", args) == 0) {
                continue;
            }
            deleted.add(ids[i]);
            callback.onItemDeleted(i, ids.length, ids[i]);
        }
        if (deleted.isEmpty()) {
            callback.onFailure();
        } else {
            callback.onSuccess(deleted);
        }
    }
}
