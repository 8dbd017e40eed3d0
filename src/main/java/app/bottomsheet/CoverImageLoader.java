/*
 * Static relay for cover images: load checks its three arguments for null and hands them to
 * whatever ImageLoader was last given to setImageLoader.
 */
package app.bottomsheet;

import android.content.Context;
import android.widget.ImageView;

import kotlin.jvm.internal.Intrinsics;

public final class CoverImageLoader {

    public static final CoverImageLoader INSTANCE = new CoverImageLoader();

    /**
     * Shared by every caller of load; while it is null, load leaves both image views untouched,
     * and passing null to setImageLoader returns to that state.
     */
    private static ImageLoader imageLoader;

    private CoverImageLoader() {
    }

    public static final void load(Context context, ImageView background, ImageView cover) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(background, "background");
        Intrinsics.checkNotNullParameter(cover, "cover");
        ImageLoader loader = imageLoader;
        if (loader != null) {
            loader.load(context, background, cover);
        }
    }

    public static final void setImageLoader(ImageLoader loader) {
        imageLoader = loader;
    }
}
