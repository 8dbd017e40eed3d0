/*
 * Binds the preview controls layout to typed references: two buttons with their side panels, two
 * image views, a PreviewLayout with its PreviewSeekBar, four text views and a divider. bind
 * performs thirteen lookups in a fixed order and throws a NullPointerException naming the first
 * missing id; otherwise it builds the instance around the root cast to ConstraintLayout. inflate
 * creates the layout from PlayerLayoutIds.previewControls, attaches it to parent if asked, and
 * calls bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvaro.videoplayer.weidget.view.preview.PreviewLayout;
import com.fenvaro.videoplayer.weidget.view.preview.PreviewSeekBar;

/**
 * Instances come only from bind or inflate, and every field holds a non-null view once
 * construction finishes.
 */
public final class PreviewControlsBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final AppCompatButton leftButton;
    public final LinearLayout leftPanel;
    public final AppCompatButton rightButton;
    public final LinearLayout rightPanel;
    public final AppCompatTextView labelText;
    /**
     * Looked up under the totalTimeText id, the id PlayerControlsBinding uses for its
     * totalTimeText field.
     */
    public final AppCompatTextView durationText;
    public final AppCompatImageView thumbIcon;
    public final PreviewSeekBar seekBar;
    /**
     * Looked up under the currentTimeText id, the id PlayerControlsBinding uses for its
     * currentTimeText field.
     */
    public final AppCompatTextView timeText;
    /**
     * Typed as plain View, so a view of any class at that id satisfies the lookup.
     */
    public final View dividerView;
    public final AppCompatImageView coverIcon;
    public final PreviewLayout previewLayout;
    public final AppCompatTextView hintText;

    /**
     * Arguments arrive in a different order from the field declarations. Several parameters share
     * a type, so the call in bind must follow this list exactly or views end up in the wrong
     * fields.
     */
    private PreviewControlsBinding(ConstraintLayout rootView, AppCompatButton leftButton,
            AppCompatButton rightButton, AppCompatImageView thumbIcon, AppCompatImageView coverIcon,
            PreviewLayout previewLayout, LinearLayout leftPanel, LinearLayout rightPanel,
            PreviewSeekBar seekBar, AppCompatTextView timeText,
            AppCompatTextView durationText, AppCompatTextView labelText,
            AppCompatTextView hintText, View dividerView) {
        this.rootView = rootView;
        this.leftButton = leftButton;
        this.rightButton = rightButton;
        this.thumbIcon = thumbIcon;
        this.coverIcon = coverIcon;
        this.previewLayout = previewLayout;
        this.leftPanel = leftPanel;
        this.rightPanel = rightPanel;
        this.seekBar = seekBar;
        this.timeText = timeText;
        this.durationText = durationText;
        this.labelText = labelText;
        this.hintText = hintText;
        this.dividerView = dividerView;
    }

    /**
     * Each id is passed to ViewBindings.findChildViewById, which searches view's descendants and
     * returns null when none matches. Each success nests one if deeper, and the first null drops
     * through to the throw after the chain.
     */
    public static PreviewControlsBinding bind(View view) {
        // id is overwritten before each lookup, so it holds the failing id when control reaches
        // the throw.
        int id = com.fenvaro.videoplayer.PlayerViewIds.leftButton;
        AppCompatButton leftButton = ViewBindings.findChildViewById(view, id);
        if (leftButton != null) {
            id = com.fenvaro.videoplayer.PlayerViewIds.rightButton;
            AppCompatButton rightButton = ViewBindings.findChildViewById(view, id);
            if (rightButton != null) {
                id = com.fenvaro.videoplayer.PlayerViewIds.thumbIcon;
                AppCompatImageView thumbIcon = ViewBindings.findChildViewById(view, id);
                if (thumbIcon != null) {
                    id = com.fenvaro.videoplayer.PlayerViewIds.coverIcon;
                    AppCompatImageView coverIcon = ViewBindings.findChildViewById(view, id);
                    if (coverIcon != null) {
                        // The previewLayout, seekBar and two time-text ids are shared with
                        // PlayerControlsBinding, so renaming one of those resources affects both
                        // bindings.
                        id = com.fenvaro.videoplayer.PlayerViewIds.previewLayout;
                        PreviewLayout previewLayout = ViewBindings.findChildViewById(view, id);
                        if (previewLayout != null) {
                            id = com.fenvaro.videoplayer.PlayerViewIds.leftPanel;
                            LinearLayout leftPanel = ViewBindings.findChildViewById(view, id);
                            if (leftPanel != null) {
                                id = com.fenvaro.videoplayer.PlayerViewIds.rightPanel;
                                LinearLayout rightPanel = ViewBindings.findChildViewById(view, id);
                                if (rightPanel != null) {
                                    id = com.fenvaro.videoplayer.PlayerViewIds.seekBar;
                                    PreviewSeekBar seekBar = ViewBindings.findChildViewById(view, id);
                                    if (seekBar != null) {
                                        id = com.fenvaro.videoplayer.PlayerViewIds.currentTimeText;
                                        AppCompatTextView timeText = ViewBindings.findChildViewById(view, id);
                                        if (timeText != null) {
                                            id = com.fenvaro.videoplayer.PlayerViewIds.totalTimeText;
                                            AppCompatTextView durationText = ViewBindings.findChildViewById(view, id);
                                            if (durationText != null) {
                                                id = com.fenvaro.videoplayer.PlayerViewIds.labelText;
                                                AppCompatTextView labelText = ViewBindings.findChildViewById(view, id);
                                                if (labelText != null) {
                                                    id = com.fenvaro.videoplayer.PlayerViewIds.hintText;
                                                    AppCompatTextView hintText = ViewBindings.findChildViewById(view, id);
                                                    if (hintText != null) {
                                                        // Checked last. Because dividerView is a plain View,
                                                        // this step can fail only when the id is absent,
                                                        // never because of the view's type.
                                                        id = com.fenvaro.videoplayer.PlayerViewIds.dividerView;
                                                        View dividerView = ViewBindings.findChildViewById(view, id);
                                                        if (dividerView != null) {
                                                            // The root is cast only here, after every lookup. A
                                                            // root that is not a ConstraintLayout throws
                                                            // ClassCastException instead of the missing-view
                                                            // exception.
                                                            return new PreviewControlsBinding((ConstraintLayout) view, leftButton, rightButton,
                                                                    thumbIcon, coverIcon, previewLayout, leftPanel, rightPanel,
                                                                    seekBar, timeText, durationText, labelText, hintText,
                                                                    dividerView);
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
        // Worked case: leftButton, rightButton and thumbIcon are found but coverIcon is not. id
        // equals the coverIcon id, and the message carries that id's resource name.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * parent must be non-null when attachToRoot is true. Inflating unattached makes the result the
     * layout root, which is attached by hand, if requested, before bind runs.
     */
    public static PreviewControlsBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToRoot) {
        View view = inflater.inflate(com.fenvaro.videoplayer.PlayerLayoutIds.previewControls, parent, false);
        if (attachToRoot) parent.addView(view);
        return bind(view);
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
