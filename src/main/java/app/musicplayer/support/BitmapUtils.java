/*
 * Scales bitmaps to a width bound while keeping their aspect ratio, and builds a mirrored, fading
 * reflection under an image. createReflection first calls scaleBitmap. It then stacks the scaled
 * image over a flipped copy of that image's bottom quarter on a taller ARGB_8888 canvas.
 */
package app.musicplayer.support;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

public abstract class BitmapUtils {
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (maxWidth > width)
            // Never scale wider than the bitmap itself.
            maxWidth = width;

        // Height follows the width ratio; maxHeight is used only when the width is 0. Example:
        // 1000x800 with maxWidth 500 gives ratio 0.5 and 500x400, while a 300x200 bitmap stays
        // 300x200.
        int newHeight = 0;
        if (width != 0) {
            float ratio = (maxWidth * 1.0f) / width;
            newHeight = (int) (ratio * height);
        } else {
            newHeight = maxHeight;
        }

        return Bitmap.createScaledBitmap(bitmap, maxWidth, newHeight, true);
    }

    public static Bitmap createDefaultReflection(Bitmap bitmap) {
        // Bounds the width at 500; the height argument matters only for a zero-width bitmap.
        return createReflection(bitmap, 500, 500);
    }

    public static Bitmap createReflection(Bitmap bitmap, int desiredWidth, int desiredHeight) {
        if (bitmap == null)
            return null;

        bitmap = scaleBitmap(bitmap, desiredWidth, desiredHeight);
        int reWidth = bitmap.getWidth();
        int reHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.setScale(1f, -1f);
        Bitmap reBit = null;
        Bitmap b = null;
        try {
            // Copies the bottom quarter, flipped by the -1 y scale. Example: a 500x400 image gives
            // a strip starting at y 300 that is 100 tall, and an output bitmap of 500x500.
            reBit = Bitmap.createBitmap(bitmap, 0, reHeight / 4 * 3, reWidth, reHeight / 4, matrix, false);
            b = Bitmap.createBitmap(reWidth, reHeight + reHeight / 4, Bitmap.Config.ARGB_8888);

            Canvas rc = new Canvas(b);
            rc.drawBitmap(bitmap, 0, 0, null);
            rc.drawBitmap(reBit, 0, bitmap.getHeight() + 5, null);

            Paint mShader = new Paint();
            // The gradient runs from just below the image to the bottom edge, going from mostly
            // opaque to nearly transparent; with DST_IN it scales the alpha of what is already
            // drawn there, fading the reflection.
            LinearGradient shader = new LinearGradient(0, bitmap.getHeight() + 5, 0,
                    b.getHeight(), 0xbbffffff, 0x09ffffff, Shader.TileMode.MIRROR);

            mShader.setShader(shader);
            mShader.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            rc.drawRect(0, reHeight, reWidth, b.getHeight() + 5, mShader);

            return b;
        } catch (Exception e) {
            e.printStackTrace();
            return b;
        }
    }
}
