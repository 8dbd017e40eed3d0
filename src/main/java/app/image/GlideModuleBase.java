package app.image;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

/**
 * Subclasses that need Glide components register them in the override.
 */
public abstract class GlideModuleBase {
    // No components are registered by default; subclasses override this.
    public void registerComponents(Context context, Glide glide, Registry registry) {
    }
}
