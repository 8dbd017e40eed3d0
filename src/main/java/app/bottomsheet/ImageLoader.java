/*
 * Contract for filling a background view and a cover view from a context.
 */
package app.bottomsheet;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {
    void load(Context context, ImageView background, ImageView cover);
}
