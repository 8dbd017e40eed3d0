/*
 * Looks up the recent videos screen's bars and buttons once from an inflated
 * activity_recent_detail layout and keeps them as public final fields.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;

import kx.music.equalizer.player.pro.R;

/** The views of the recent videos screen (activity_recent_detail). */
public class ActivityRecentDetailBinding {
    public final View root;
    public final View topBar;
    public final View bottomBar;
    public final View backButton;
    public final View deleteButton;

    private ActivityRecentDetailBinding(View root) {
        this.root = root;
        topBar = root.findViewById(R.id.recent_top_bar);
        bottomBar = root.findViewById(R.id.recent_bottom_bar);
        backButton = root.findViewById(R.id.recent_back);
        deleteButton = root.findViewById(R.id.recent_delete);
    }

    public static ActivityRecentDetailBinding inflate(LayoutInflater inflater) {
        // Inflated without a parent, so the caller must attach getRoot(), for example with
        // setContentView.
        return new ActivityRecentDetailBinding(inflater.inflate(R.layout.activity_recent_detail, null, false));
    }

    public View getRoot() {
        return root;
    }
}
