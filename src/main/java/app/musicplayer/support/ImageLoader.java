package app.musicplayer.support;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public abstract class ImageLoader {
    /**
     * Uses the application context, so the load is not tied to this activity's lifecycle. A null
     * context or target does nothing. The picture is loaded at size, in dp.
     */
    public static void loadImage(Context context, Object data, int defaultArtwork, int size, ImageView target) {
        if (context == null || target == null)
            return;

        Glide.with(context.getApplicationContext())
                .load(data)
                .placeholder(defaultArtwork)
                .error(defaultArtwork)
                .override(dpToPx(context, size))
                .into(target);
    }

    private static int dpToPx(Context context, float p) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
        return (int)(p * dm.density + 0.5f);
    }
}
