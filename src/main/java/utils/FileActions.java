/*
 * Hands a song, named by its MediaStore audio id, to other apps or copies its file. Each action
 * builds the song's content uri with uriOf. open and share send that uri in intents that grant
 * read access to it. saveAs reads the file path from the song's row, copies the bytes into the
 * public Download folder and reports the outcome with a toast.
 */
package utils;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kx.music.equalizer.player.pro.R;

/**
 * Open, share and save-as of a song by its MediaStore id.
 */
public class FileActions {
    private static Uri uriOf(long mediaId) {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaId);
    }

    /** Opens the song in a player app. */
    public static void open(Context context, long mediaId) {
        context.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uriOf(mediaId), "audio/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void share(Context context, long mediaId) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("audio/*")
                .putExtra(Intent.EXTRA_STREAM, uriOf(mediaId)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The new-task flag lets this start from a context that is not an activity; the null title
        // leaves the chooser's heading to the system.
        context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Copies the song into the Download folder and says whether it worked. */
    public static void saveAs(Context context, long mediaId) {
        String path = null;
        try (Cursor cursor = context.getContentResolver().query(uriOf(mediaId),
                new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
            // With no row or a null cursor, path stays null, so the copy is skipped and the
            // failure toast shows.
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        }
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The result is ignored: if the folder still does not exist, opening the output throws and
        // the copy counts as failed.
        folder.mkdirs();
        boolean copied = false;
        if (path != null) {
            try (InputStream in = new FileInputStream(path);
                 OutputStream out = new FileOutputStream(new File(folder, new File(path).getName()))) {
                byte[] buffer = new byte[64 * 1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                copied = true;
            } catch (IOException e) {
                copied = false;
            }
        }
        ToastHelper.show(context, copied ? R.string.cutter_saved_to_downloads : R.string.cutter_copy_failed);
    }
}
