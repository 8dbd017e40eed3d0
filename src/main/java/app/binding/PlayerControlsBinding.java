/*
 * Binds the player controls layout to typed references for its buttons, bars, seek preview and
 * time texts. bind looks up twenty-four descendants one after another; the first absent id ends
 * the chain with a NullPointerException naming it, and an instance is built only when every lookup
 * succeeds. Partway through the chain the root view is cast to ConstraintLayout and then used
 * twice: as the root returned by getRoot and as progressLayout. inflate creates the layout from
 * PlayerLayoutIds.playerControls, attaches it to parent if asked, and calls bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvaro.videoplayer.weidget.view.preview.PreviewLayout;
import com.fenvaro.videoplayer.weidget.view.preview.PreviewSeekBar;

/**
 * Every public field is final and set once. A constructed instance has all of them non-null,
 * because bind checks each view before calling the private constructor.
 */
public final class PlayerControlsBinding implements ViewBinding {
    /**
     * The same object as progressLayout: bind passes its progressLayout local, the cast root, into
     * this slot.
     */
    private final ConstraintLayout rootView;
    /**
     * The only control typed as AppCompatImageButton; the other button controls are
     * AppCompatImageView. If the layout changes this view's class, this type must change too, or
     * the assignment in bind throws ClassCastException.
     */
    public final AppCompatImageButton backButton;
    /**
     * The first view bind checks. If the layout lacks it, no other lookup runs.
     */
    public final LinearLayout controlsBar;
    public final AppCompatTextView currentTimeText;
    public final FrameLayout previewContainer;
    public final AppCompatImageView playButton;
    /**
     * Its id is also looked up by LoadingOverlayBinding, for that binding's thumbnailIcon.
     */
    public final AppCompatImageView forwardButton;
    public final AppCompatImageView previousButton;
    public final AppCompatImageView nextButton;
    /**
     * Its id is also looked up by LoadingOverlayBinding, for that binding's closeIcon.
     */
    public final AppCompatImageView rewindButton;
    public final AppCompatImageView shuffleButton;
    public final AppCompatImageView repeatButton;
    public final AppCompatImageView favoriteButton;
    public final AppCompatImageView shareButton;
    public final AppCompatImageView moreButton;
    public final AppCompatImageView volumeButton;
    public final AppCompatImageView brightnessButton;
    public final AppCompatImageView lockButton;
    public final AppCompatImageView fullscreenButton;
    /**
     * PreviewControlsBinding looks up this id and the previewLayout id as well, so both layouts
     * rely on the same resource ids for these views.
     */
    public final PreviewSeekBar seekBar;
    /**
     * The only RelativeLayout here. The layout must declare this id with a RelativeLayout, or the
     * assignment in bind throws ClassCastException.
     */
    public final RelativeLayout bottomBarLayout;
    public final PreviewLayout previewLayout;
    /**
     * Not a child found by id: bind fills it with the root view itself.
     */
    public final ConstraintLayout progressLayout;
    public final AppCompatTextView totalTimeText;
    public final ConstraintLayout topBar;
    /**
     * Found under the titleText id, while LoadingOverlayBinding's titleText uses loadingTitleText.
     */
    public final AppCompatTextView titleText;

    /**
     * The parameter order differs from the field order, and bind passes the same view for rootView
     * and progressLayout. Many parameters share AppCompatImageView, so swapping two of them would
     * compile and attach handlers or state to the wrong control.
     */
    private PlayerControlsBinding(ConstraintLayout rootView, LinearLayout controlsBar,
            AppCompatImageButton backButton, AppCompatImageView playButton,
            AppCompatImageView nextButton, AppCompatImageView previousButton,
            AppCompatImageView rewindButton, AppCompatImageView forwardButton,
            AppCompatImageView shuffleButton, AppCompatImageView repeatButton,
            AppCompatImageView favoriteButton, AppCompatImageView shareButton,
            AppCompatImageView moreButton, AppCompatImageView volumeButton,
            AppCompatImageView brightnessButton, AppCompatImageView lockButton,
            AppCompatImageView fullscreenButton, ConstraintLayout topBar,
            RelativeLayout bottomBarLayout, ConstraintLayout progressLayout,
            FrameLayout previewContainer, PreviewLayout previewLayout, PreviewSeekBar seekBar,
            AppCompatTextView currentTimeText, AppCompatTextView totalTimeText,
            AppCompatTextView titleText) {
        this.rootView = rootView;
        this.controlsBar = controlsBar;
        this.backButton = backButton;
        this.playButton = playButton;
        this.nextButton = nextButton;
        this.previousButton = previousButton;
        this.rewindButton = rewindButton;
        this.forwardButton = forwardButton;
        this.shuffleButton = shuffleButton;
        this.repeatButton = repeatButton;
        this.favoriteButton = favoriteButton;
        this.shareButton = shareButton;
        this.moreButton = moreButton;
        this.volumeButton = volumeButton;
        this.brightnessButton = brightnessButton;
        this.lockButton = lockButton;
        this.fullscreenButton = fullscreenButton;
        this.topBar = topBar;
        this.bottomBarLayout = bottomBarLayout;
        this.progressLayout = progressLayout;
        this.previewContainer = previewContainer;
        this.previewLayout = previewLayout;
        this.seekBar = seekBar;
        this.currentTimeText = currentTimeText;
        this.totalTimeText = totalTimeText;
        this.titleText = titleText;
    }

    /**
     * Each lookup uses ViewBindings.findChildViewById, which searches view's descendants and
     * yields null on a miss. The nested ifs send the first null straight past every later lookup
     * to the throw after the chain.
     */
    public static PlayerControlsBinding bind(View view) {
        // id always holds the id of the latest lookup, which is what lets the error message name
        // the missing view.
        int id = com.fenvaro.videoplayer.PlayerViewIds.controlsBar;
        LinearLayout controlsBar = ViewBindings.findChildViewById(view, id);
        if (controlsBar != null) {
            id = com.fenvaro.videoplayer.PlayerViewIds.backButton;
            AppCompatImageButton backButton = ViewBindings.findChildViewById(view, id);
            if (backButton != null) {
                // Lookups run in this fixed order, so when several views are missing only the
                // earliest one in the chain is reported.
                id = com.fenvaro.videoplayer.PlayerViewIds.playButton;
                AppCompatImageView playButton = ViewBindings.findChildViewById(view, id);
                if (playButton != null) {
                    id = com.fenvaro.videoplayer.PlayerViewIds.nextButton;
                    AppCompatImageView nextButton = ViewBindings.findChildViewById(view, id);
                    if (nextButton != null) {
                        id = com.fenvaro.videoplayer.PlayerViewIds.previousButton;
                        AppCompatImageView previousButton = ViewBindings.findChildViewById(view, id);
                        if (previousButton != null) {
                            id = com.fenvaro.videoplayer.PlayerViewIds.rewindButton;
                            AppCompatImageView rewindButton = ViewBindings.findChildViewById(view, id);
                            if (rewindButton != null) {
                                id = com.fenvaro.videoplayer.PlayerViewIds.forwardButton;
                                AppCompatImageView forwardButton = ViewBindings.findChildViewById(view, id);
                                if (forwardButton != null) {
                                    id = com.fenvaro.videoplayer.PlayerViewIds.shuffleButton;
                                    AppCompatImageView shuffleButton = ViewBindings.findChildViewById(view, id);
                                    if (shuffleButton != null) {
                                        id = com.fenvaro.videoplayer.PlayerViewIds.repeatButton;
                                        AppCompatImageView repeatButton = ViewBindings.findChildViewById(view, id);
                                        if (repeatButton != null) {
                                            id = com.fenvaro.videoplayer.PlayerViewIds.favoriteButton;
                                            AppCompatImageView favoriteButton = ViewBindings.findChildViewById(view, id);
                                            if (favoriteButton != null) {
                                                id = com.fenvaro.videoplayer.PlayerViewIds.shareButton;
                                                AppCompatImageView shareButton = ViewBindings.findChildViewById(view, id);
                                                if (shareButton != null) {
                                                    id = com.fenvaro.videoplayer.PlayerViewIds.moreButton;
                                                    AppCompatImageView moreButton = ViewBindings.findChildViewById(view, id);
                                                    if (moreButton != null) {
                                                        id = com.fenvaro.videoplayer.PlayerViewIds.volumeButton;
                                                        AppCompatImageView volumeButton = ViewBindings.findChildViewById(view, id);
                                                        if (volumeButton != null) {
                                                            id = com.fenvaro.videoplayer.PlayerViewIds.brightnessButton;
                                                            AppCompatImageView brightnessButton = ViewBindings.findChildViewById(view, id);
                                                            if (brightnessButton != null) {
                                                                id = com.fenvaro.videoplayer.PlayerViewIds.lockButton;
                                                                AppCompatImageView lockButton = ViewBindings.findChildViewById(view, id);
                                                                if (lockButton != null) {
                                                                    id = com.fenvaro.videoplayer.PlayerViewIds.fullscreenButton;
                                                                    AppCompatImageView fullscreenButton = ViewBindings.findChildViewById(view, id);
                                                                    if (fullscreenButton != null) {
                                                                        // topBar is a ConstraintLayout found by id among the
                                                                        // descendants, unlike progressLayout below, which is
                                                                        // the root.
                                                                        id = com.fenvaro.videoplayer.PlayerViewIds.topBar;
                                                                        ConstraintLayout topBar = ViewBindings.findChildViewById(view, id);
                                                                        if (topBar != null) {
                                                                            id = com.fenvaro.videoplayer.PlayerViewIds.bottomBarLayout;
                                                                            RelativeLayout bottomBarLayout = ViewBindings.findChildViewById(view, id);
                                                                            if (bottomBarLayout != null) {
                                                                                // The cast comes after eighteen successful lookups
                                                                                // and before the last six. A root that is not a
                                                                                // ConstraintLayout throws ClassCastException here
                                                                                // rather than the missing-view exception.
                                                                                ConstraintLayout progressLayout = (ConstraintLayout) view;
                                                                                // id is not changed for progressLayout, so it moves
                                                                                // straight from the bottomBarLayout id to this one.
                                                                                id = com.fenvaro.videoplayer.PlayerViewIds.previewContainer;
                                                                                FrameLayout previewContainer = ViewBindings.findChildViewById(view, id);
                                                                                if (previewContainer != null) {
                                                                                    id = com.fenvaro.videoplayer.PlayerViewIds.previewLayout;
                                                                                    // PreviewLayout and PreviewSeekBar are the player
                                                                                    // library's own view classes, and the layout must
                                                                                    // declare exactly these types at these ids.
                                                                                    PreviewLayout previewLayout = ViewBindings.findChildViewById(view, id);
                                                                                    if (previewLayout != null) {
                                                                                        id = com.fenvaro.videoplayer.PlayerViewIds.seekBar;
                                                                                        PreviewSeekBar seekBar = ViewBindings.findChildViewById(view, id);
                                                                                        if (seekBar != null) {
                                                                                            // PreviewControlsBinding also uses this id and the
                                                                                            // totalTimeText id, for its timeText and
                                                                                            // durationText fields.
                                                                                            id = com.fenvaro.videoplayer.PlayerViewIds.currentTimeText;
                                                                                            AppCompatTextView currentTimeText = ViewBindings.findChildViewById(view, id);
                                                                                            if (currentTimeText != null) {
                                                                                                id = com.fenvaro.videoplayer.PlayerViewIds.totalTimeText;
                                                                                                AppCompatTextView totalTimeText = ViewBindings.findChildViewById(view, id);
                                                                                                if (totalTimeText != null) {
                                                                                                    id = com.fenvaro.videoplayer.PlayerViewIds.titleText;
                                                                                                    AppCompatTextView titleText = ViewBindings.findChildViewById(view, id);
                                                                                                    if (titleText != null) {
                                                                                                        // Reached only when all twenty-four lookups
                                                                                                        // succeeded. progressLayout goes into both the
                                                                                                        // rootView slot and its own slot, so getRoot and the
                                                                                                        // progressLayout field return the same view.
                                                                                                        return new PlayerControlsBinding(progressLayout, controlsBar, backButton,
                                                                                                                playButton, nextButton, previousButton, rewindButton,
                                                                                                                forwardButton, shuffleButton, repeatButton, favoriteButton,
                                                                                                                shareButton, moreButton, volumeButton, brightnessButton,
                                                                                                                lockButton, fullscreenButton, topBar, bottomBarLayout,
                                                                                                                progressLayout, previewContainer, previewLayout, seekBar,
                                                                                                                currentTimeText, totalTimeText, titleText);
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
        // Worked case: controlsBar through volumeButton are found, but the brightnessButton lookup
        // returns null. id holds the brightnessButton id here, and the message ends with that id's
        // full resource name.
        String missingId = view.getResources().getResourceName(id);
        // No partial binding is ever returned: a layout that disagrees with this class fails here
        // on the first missing view.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * parent must be non-null when attachToRoot is true. The layout is inflated unattached so the
     * result is the controls root, and it is added to parent by hand only if requested.
     */
    public static PlayerControlsBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToRoot) {
        View view = inflater.inflate(com.fenvaro.videoplayer.PlayerLayoutIds.playerControls, parent, false);
        // The view is added before bind runs, so if bind throws, parent keeps the incomplete
        // layout as a child.
        if (attachToRoot) parent.addView(view);
        return bind(view);
    }

    @Override
    public ConstraintLayout getRoot() {
        // Returns the root ConstraintLayout, the same instance the progressLayout field holds.
        return rootView;
    }
}
