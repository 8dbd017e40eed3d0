package imagetransition;

import com.bumptech.glide.request.transition.Transition;

/**
 * The transition Glide gives with a loaded image.
 */
public class ImageTransition {
    public final Transition<?> transition;

    public ImageTransition(Transition<?> transition) {
        this.transition = transition;
    }
}
