package kx.music.equalizer.player.util;

import android.app.Activity;
import android.content.Intent;

/**
 * Songs the user allowed the app to modify (Android 10 and later), as stored at start; the pages
 * hand it the answers to their requests.
 */
public class ActivityResultUtils {
    private static String[] modifyAllMusic;

    /**
     * Null means none.
     */
    public static void setModifyAllMusic(String[] ids) {
        modifyAllMusic = ids;
    }

    /**
     * No page of this build asks the user for write access, so no answer is awaited.
     */
    public static void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        handleActivityResult(activity, requestCode, resultCode, data);
    }

    public static void release(Activity activity) {
    }

    public interface ImageSaveCallback {
        void onSaved(String imagePath);

        void onFailed();
    }

    /**
     * Copies the image at the content uri into the app's files and reports the copy's path.
     */
    public static void saveImageFromUri(Activity activity, String uri, ImageSaveCallback callback) {
        java.io.File file = new java.io.File(activity.getFilesDir(), "img_" + System.currentTimeMillis() + ".png");
        try (java.io.InputStream in = activity.getContentResolver().openInputStream(android.net.Uri.parse(uri));
             java.io.OutputStream out = new java.io.FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            callback.onFailed();
            return;
        }
        callback.onSaved(file.getAbsolutePath());
    }

    /**
     * Writes the bitmap as a PNG into the app's files and reports the file's path.
     */
    public static void saveBitmap(Activity activity, android.graphics.Bitmap bitmap, ImageSaveCallback callback) {
        java.io.File file = new java.io.File(activity.getFilesDir(), "img_" + System.currentTimeMillis() + ".png");
        try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
            if (!bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out)) {
                throw new java.io.IOException("compress failed");
            }
        } catch (Exception e) {
            callback.onFailed();
            return;
        }
        callback.onSaved(file.getAbsolutePath());
    }
}
