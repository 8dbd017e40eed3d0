/*
 * Gives the first-run guide direct access to its pages, texts, dots and next button. inflate
 * builds activity_guide with no parent, and the constructor then looks up each view by id once.
 * The caller must attach getRoot() itself, for example with setContentView.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import kx.music.equalizer.player.pro.R;

/**
 * Views of the first-run guide (layout activity_guide): the pages, their title and text, the page
 * dots, the next button and the banner background.
 */
public final class ActivityGuideBinding {
    /**
     * Private and reached through getRoot, while the child views are public final fields.
     */
    private final View root;
    public final FrameLayout blackBackground;
    public final ViewPager2 viewPager;
    public final TextView titleText;
    public final TextView descriptionText;
    /**
     * Each of the four page dots has its own field, so code marking the current page sets each one
     * by name.
     */
    public final View point1;
    public final View point2;
    public final View point3;
    public final View point4;
    public final TextView nextButton;

    private ActivityGuideBinding(View root) {
        this.root = root;
        blackBackground = root.findViewById(R.id.guide_black_background);
        viewPager = root.findViewById(R.id.guide_view_pager);
        titleText = root.findViewById(R.id.guide_title);
        descriptionText = root.findViewById(R.id.guide_description);
        point1 = root.findViewById(R.id.guide_point1);
        point2 = root.findViewById(R.id.guide_point2);
        point3 = root.findViewById(R.id.guide_point3);
        point4 = root.findViewById(R.id.guide_point4);
        nextButton = root.findViewById(R.id.guide_next);
    }

    public View getRoot() {
        return root;
    }

    public static ActivityGuideBinding inflate(LayoutInflater inflater) {
        // With a null parent, the layout params on the XML root are not applied until the caller
        // attaches the view.
        return new ActivityGuideBinding(inflater.inflate(R.layout.activity_guide, null, false));
    }
}
