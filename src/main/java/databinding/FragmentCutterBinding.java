/*
 * Gives the cutter's save screen typed access to its seek bar, texts, buttons, toolbar items and
 * ad container. inflate builds fragment_cutter against parent without attaching it, adds the root
 * itself if asked, and the constructor then looks up each view once. The fragment fills and wires
 * these fields after inflation.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvaro.basscutter.view.AudioSeekBar;

import kx.music.equalizer.player.pro.R;

/**
 * The views of the cutter's save screen (layout fragment_cutter).
 */
public final class FragmentCutterBinding {
    private final View root;
    /**
     * The only custom widget here; it comes from the cutter library, and the other fields are
     * standard views.
     */
    public final AudioSeekBar seekBar;
    public final TextView progressText;
    public final TextView titleText;
    public final TextView saveText;
    public final ImageView saveButton;
    public final TextView playButton;
    public final TextView shareButton;
    public final TextView saveAsButton;
    public final TextView openButton;
    public final TextView renameButton;
    public final TextView setAsButton;
    public final View setAsLayout;
    public final TextView toolbarGift;
    public final TextView toolbarCreation;
    public final TextView toolbarHome;
    public final FrameLayout adLayout;

    private FragmentCutterBinding(View root) {
        this.root = root;
        seekBar = root.findViewById(R.id.cutter_seek_bar);
        progressText = root.findViewById(R.id.cutter_progress_text);
        titleText = root.findViewById(R.id.cutter_title_text);
        saveText = root.findViewById(R.id.cutter_save_text);
        saveButton = root.findViewById(R.id.cutter_save_button);
        playButton = root.findViewById(R.id.cutter_play_button);
        shareButton = root.findViewById(R.id.cutter_share_button);
        saveAsButton = root.findViewById(R.id.cutter_save_as_button);
        openButton = root.findViewById(R.id.cutter_open_button);
        renameButton = root.findViewById(R.id.cutter_rename_button);
        setAsButton = root.findViewById(R.id.cutter_set_as_button);
        setAsLayout = root.findViewById(R.id.cutter_set_as_layout);
        toolbarGift = root.findViewById(R.id.cutter_toolbar_gift);
        toolbarCreation = root.findViewById(R.id.cutter_toolbar_creation);
        toolbarHome = root.findViewById(R.id.cutter_toolbar_home);
        adLayout = root.findViewById(R.id.cutter_ad_layout);
    }

    public static FragmentCutterBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach set to false lets the XML root's layout params be built for
        // that parent while leaving the root unattached.
        View root = inflater.inflate(R.layout.fragment_cutter, parent, false);
        if (attachToParent) {
            // If attachToParent is true, parent must not be null, or addView throws a
            // NullPointerException.
            parent.addView(root);
        }
        // The binding always wraps the inflated root. Inflating with attach set to true would
        // return parent instead, which is why the root is added by hand above.
        return new FragmentCutterBinding(root);
    }

    public View getRoot() {
        return root;
    }
}
