/*
 * Turns a bitmap by the given degrees into a new filtered bitmap; a quarter turn swaps width and
 * height.
 */
package lib.core.eq.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Turns the equalizer slider's thumb pictures.
 */
public class BitmapUtils {
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
