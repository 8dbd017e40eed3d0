/*
 * Binds the loading overlay layout to typed view references. bind runs a fixed chain of fourteen
 * id lookups under a given root view. It either returns an instance holding every view it found or
 * throws a NullPointerException naming the first id that was absent. inflate builds the layout
 * from PlayerLayoutIds.loadingOverlay, attaches it to parent if asked, and then calls bind, so
 * both paths end in the same checks. An instance only holds references: every field is set once in
 * the private constructor and nothing changes afterwards.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Instances can come only from bind or inflate because the constructor is private, and a returned
 * instance has all fourteen child references non-null.
 */
public final class LoadingOverlayBinding implements ViewBinding {
    /**
     * Returned by getRoot. This is the view passed to bind, cast to ConstraintLayout; it is the
     * layout's top-level view, not one of the children found by id.
     */
    private final ConstraintLayout rootView;
    public final AppCompatImageView spinnerIcon;
    public final LinearLayout infoLayout;
    public final LinearLayout actionLayout;
    /**
     * Found under the rewindButton id, which PlayerControlsBinding also uses for its rewindButton
     * field, so the two layouts share that resource id.
     */
    public final AppCompatImageView closeIcon;
    /**
     * Found under the loadingTitleText id, while PlayerControlsBinding's titleText uses the
     * titleText id.
     */
    public final AppCompatTextView titleText;
    public final LinearLayout contentLayout;
    public final AppCompatTextView subtitleText;
    public final ProgressBar loadingBar;
    public final AppCompatTextView percentText;
    public final AppCompatImageView errorIcon;
    public final TextView messageText;
    public final ProgressBar progressBar;
    public final AppCompatTextView statusText;
    /**
     * Found under the forwardButton id, which PlayerControlsBinding also uses for its
     * forwardButton field.
     */
    public final AppCompatImageView thumbnailIcon;

    /**
     * The parameter order differs from the field declaration order: icons first, then layouts,
     * progress bars and texts. Several parameters share a type, so a swapped argument in bind
     * would still compile and would label the wrong view.
     */
    private LoadingOverlayBinding(ConstraintLayout rootView, AppCompatImageView spinnerIcon,
            AppCompatImageView closeIcon, AppCompatImageView thumbnailIcon,
            AppCompatImageView errorIcon, LinearLayout infoLayout, LinearLayout actionLayout,
            LinearLayout contentLayout, ProgressBar loadingBar, ProgressBar progressBar,
            AppCompatTextView titleText, AppCompatTextView subtitleText,
            AppCompatTextView percentText, AppCompatTextView statusText, TextView messageText) {
        this.rootView = rootView;
        this.spinnerIcon = spinnerIcon;
        this.closeIcon = closeIcon;
        this.thumbnailIcon = thumbnailIcon;
        this.errorIcon = errorIcon;
        this.infoLayout = infoLayout;
        this.actionLayout = actionLayout;
        this.contentLayout = contentLayout;
        this.loadingBar = loadingBar;
        this.progressBar = progressBar;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.percentText = percentText;
        this.statusText = statusText;
        this.messageText = messageText;
    }

    /**
     * Each required descendant of view is looked up in a fixed order with
     * ViewBindings.findChildViewById, which returns null when no descendant has the id. Each
     * success nests one level deeper, and the first null falls out of every if to the throw below.
     * The view must be a ConstraintLayout; otherwise the cast in the constructor call throws
     * ClassCastException, but only after all lookups have succeeded.
     */
    public static LoadingOverlayBinding bind(View view) {
        // id is reused for every lookup and reassigned just before each one, so after a failure it
        // still holds the id that was not found.
        int id = com.fenvaro.videoplayer.PlayerViewIds.spinnerIcon;
        AppCompatImageView spinnerIcon = ViewBindings.findChildViewById(view, id);
        if (spinnerIcon != null) {
            id = com.fenvaro.videoplayer.PlayerViewIds.rewindButton;
            AppCompatImageView closeIcon = ViewBindings.findChildViewById(view, id);
            if (closeIcon != null) {
                id = com.fenvaro.videoplayer.PlayerViewIds.forwardButton;
                AppCompatImageView thumbnailIcon = ViewBindings.findChildViewById(view, id);
                if (thumbnailIcon != null) {
                    id = com.fenvaro.videoplayer.PlayerViewIds.errorIcon;
                    AppCompatImageView errorIcon = ViewBindings.findChildViewById(view, id);
                    if (errorIcon != null) {
                        id = com.fenvaro.videoplayer.PlayerViewIds.infoLayout;
                        LinearLayout infoLayout = ViewBindings.findChildViewById(view, id);
                        if (infoLayout != null) {
                            id = com.fenvaro.videoplayer.PlayerViewIds.actionLayout;
                            LinearLayout actionLayout = ViewBindings.findChildViewById(view, id);
                            if (actionLayout != null) {
                                id = com.fenvaro.videoplayer.PlayerViewIds.contentLayout;
                                LinearLayout contentLayout = ViewBindings.findChildViewById(view, id);
                                if (contentLayout != null) {
                                    id = com.fenvaro.videoplayer.PlayerViewIds.loadingBar;
                                    ProgressBar loadingBar = ViewBindings.findChildViewById(view, id);
                                    if (loadingBar != null) {
                                        id = com.fenvaro.videoplayer.PlayerViewIds.progressBar;
                                        ProgressBar progressBar = ViewBindings.findChildViewById(view, id);
                                        if (progressBar != null) {
                                            id = com.fenvaro.videoplayer.PlayerViewIds.loadingTitleText;
                                            AppCompatTextView titleText = ViewBindings.findChildViewById(view, id);
                                            if (titleText != null) {
                                                id = com.fenvaro.videoplayer.PlayerViewIds.subtitleText;
                                                AppCompatTextView subtitleText = ViewBindings.findChildViewById(view, id);
                                                if (subtitleText != null) {
                                                    id = com.fenvaro.videoplayer.PlayerViewIds.percentText;
                                                    AppCompatTextView percentText = ViewBindings.findChildViewById(view, id);
                                                    if (percentText != null) {
                                                        id = com.fenvaro.videoplayer.PlayerViewIds.statusText;
                                                        AppCompatTextView statusText = ViewBindings.findChildViewById(view, id);
                                                        if (statusText != null) {
                                                            id = com.fenvaro.videoplayer.PlayerViewIds.messageText;
                                                            TextView messageText = ViewBindings.findChildViewById(view, id);
                                                            if (messageText != null) {
                                                                // Reached only when all fourteen lookups returned
                                                                // non-null. The root is never looked up by id; it is
                                                                // the passed view, cast.
                                                                return new LoadingOverlayBinding((ConstraintLayout) view, spinnerIcon,
                                                                        closeIcon, thumbnailIcon, errorIcon, infoLayout,
                                                                        actionLayout, contentLayout, loadingBar, progressBar,
                                                                        titleText, subtitleText, percentText, statusText,
                                                                        messageText);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Worked case: spinnerIcon and closeIcon are found but the forwardButton id yields null.
        // id still holds that value here, and getResourceName turns it into its full
        // package:type/entry name for the message.
        String missingId = view.getResources().getResourceName(id);
        // A layout that disagrees with this binding fails here at bind time, instead of later
        // through a null field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * parent must be non-null when attachToRoot is true, because parent.addView is then called on
     * it.
     */
    public static LoadingOverlayBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToRoot) {
        // Inflating with attachToRoot false makes inflate return the new layout root rather than
        // parent, which is the view bind needs. parent is still passed so that the root's layout
        // params come from it.
        View view = inflater.inflate(com.fenvaro.videoplayer.PlayerLayoutIds.loadingOverlay, parent, false);
        // Attaching by hand keeps the returned view the overlay root. It happens before bind, so
        // parent may already hold the view if bind then throws.
        if (attachToRoot) parent.addView(view);
        return bind(view);
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
