/*
 * Resolves the view tree of the LayoutIds.equalizerPanel layout into one object that holds its
 * root ConstraintLayout and 23 required child views in typed fields, so callers reach each widget
 * through a field instead of searching by id. inflate builds the tree, adds it to the parent if
 * asked, and then passes it to bind. bind can also be called on its own for a tree inflated
 * elsewhere. bind checks the children in a fixed order and calls the constructor only after every
 * lookup is non-null, so a constructed instance never holds a null field, and no field changes
 * after construction.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.videoplayer.weidget.view.TouchAppCompatSeekBar;
import com.fenvaro.videoplayer.weidget.view.TouchAppCompatTextView;
import com.fenvaro.videoplayer.weidget.view.TouchSwitchCompat;
import com.fenvaro.videoplayer.weidget.view.seekbar.VerticalSeekBar;
import com.fenvaro.videoplayer.weidget.view.seekbar.VerticalSeekBarWrapper;

/**
 * The constructor is private, so instances come only from inflate or bind, and every instance has
 * passed all 23 child checks in bind.
 */
public final class EqualizerPanelBinding implements R2.Binding {

    /**
     * This is the view that was handed to bind, and it is exposed only through getRoot. Its
     * ConstraintLayout type is checked by the cast at the very end of bind, after every child
     * lookup has already succeeded.
     */
    private final ConstraintLayout root;

    /**
     * Each public field is final and set once from the bind lookup with the matching ViewIds
     * entry. bind returns only after every lookup is non-null, so callers can use these fields
     * without null checks.
     */
    public final RecyclerView list;
    /**
     * band1 to band5 take ViewIds.equalizerBand1 to equalizerBand5 in order. The five fields share
     * one type, so no cast would catch it if two ids in bind were swapped; callers would silently
     * get the wrong widget.
     */
    public final VerticalSeekBar band1;
    public final VerticalSeekBar band2;
    public final VerticalSeekBar band3;
    public final VerticalSeekBar band4;
    public final VerticalSeekBar band5;
    /**
     * seekBar1 and seekBar2 are the 7th and 8th lookups. They are read only after all five bands
     * were found, so a missing band stops the search before these ids are checked.
     */
    public final TouchAppCompatSeekBar seekBar1;
    public final TouchAppCompatSeekBar seekBar2;
    /**
     * wrapper1 to wrapper5 follow ViewIds.equalizerWrapper1 to equalizerWrapper5 and are lookups 9
     * to 13. Like the bands, they share one type, so only the ids in bind keep them apart.
     */
    public final VerticalSeekBarWrapper wrapper1;
    public final VerticalSeekBarWrapper wrapper2;
    public final VerticalSeekBarWrapper wrapper3;
    public final VerticalSeekBarWrapper wrapper4;
    public final VerticalSeekBarWrapper wrapper5;
    public final TouchSwitchCompat toggle;
    /**
     * label1 to label8 are numbered by their ids, not by lookup order. touchLabel is looked up
     * between label6 and label7, and the constructor parameters follow that same order.
     */
    public final AppCompatTextView label1;
    public final AppCompatTextView label2;
    public final AppCompatTextView label3;
    public final AppCompatTextView label4;
    public final AppCompatTextView label5;
    public final AppCompatTextView label6;
    public final TouchAppCompatTextView touchLabel;
    public final AppCompatTextView label7;
    public final AppCompatTextView label8;

    /**
     * The parameters are positional, and runs of them share a type. The argument list in bind must
     * follow this order exactly, because swapping two parameters of the same type still compiles
     * but wires the fields to the wrong views.
     */
    private EqualizerPanelBinding(ConstraintLayout root,
                                  RecyclerView list,
                                  VerticalSeekBar band1,
                                  VerticalSeekBar band2,
                                  VerticalSeekBar band3,
                                  VerticalSeekBar band4,
                                  VerticalSeekBar band5,
                                  TouchAppCompatSeekBar seekBar1,
                                  TouchAppCompatSeekBar seekBar2,
                                  VerticalSeekBarWrapper wrapper1,
                                  VerticalSeekBarWrapper wrapper2,
                                  VerticalSeekBarWrapper wrapper3,
                                  VerticalSeekBarWrapper wrapper4,
                                  VerticalSeekBarWrapper wrapper5,
                                  TouchSwitchCompat toggle,
                                  AppCompatTextView label1,
                                  AppCompatTextView label2,
                                  AppCompatTextView label3,
                                  AppCompatTextView label4,
                                  AppCompatTextView label5,
                                  AppCompatTextView label6,
                                  TouchAppCompatTextView touchLabel,
                                  AppCompatTextView label7,
                                  AppCompatTextView label8) {
        this.root = root;
        this.list = list;
        this.band1 = band1;
        this.band2 = band2;
        this.band3 = band3;
        this.band4 = band4;
        this.band5 = band5;
        this.seekBar1 = seekBar1;
        this.seekBar2 = seekBar2;
        this.wrapper1 = wrapper1;
        this.wrapper2 = wrapper2;
        this.wrapper3 = wrapper3;
        this.wrapper4 = wrapper4;
        this.wrapper5 = wrapper5;
        this.toggle = toggle;
        this.label1 = label1;
        this.label2 = label2;
        this.label3 = label3;
        this.label4 = label4;
        this.label5 = label5;
        this.label6 = label6;
        this.touchLabel = touchLabel;
        this.label7 = label7;
        this.label8 = label8;
    }

    /**
     * Returns the same object that was passed to bind, already typed as ConstraintLayout. When the
     * instance came from inflate, this is the freshly inflated top view of the layout.
     */
    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * When attachToParent is true, parent must be non-null, or addView throws a
     * NullPointerException. When attachToParent is false, parent may be null and is used only
     * during inflation.
     */
    public static EqualizerPanelBinding inflate(LayoutInflater inflater,
                                                ViewGroup parent,
                                                boolean attachToParent) {
        // Passing false for attachToRoot makes LayoutInflater return the layout's own top view
        // rather than parent, and that top view is what bind casts to ConstraintLayout. A non-null
        // parent still supplies the layout parameters for it.
        View root = inflater.inflate(com.fenvaro.videoplayer.LayoutIds.equalizerPanel, parent, false);
        // The view is added here, before bind checks its children. If bind then throws, the view
        // stays attached to parent.
        if (attachToParent) {
            parent.addView(root);
        }
        // A returned instance refers to the view that was just inflated.
        return bind(root);
    }

    // Fails with the resource name of the first required view that is missing.
    public static EqualizerPanelBinding bind(View view) {
        // id is reassigned before each lookup and is never reset. When a check fails, it still
        // holds the id of the view that was just missing. For example, if list and band1 to band3
        // exist but band4 is missing, control leaves the nest with id equal to
        // ViewIds.equalizerBand4, and that name is reported even if later views are missing too.
        int id = com.fenvaro.videoplayer.ViewIds.equalizerList;
        // The cast runs before the null check. A null result casts without error and is caught by
        // the check below, but a non-null view of another type throws ClassCastException here
        // instead of reaching the missing-view message.
        RecyclerView list = (RecyclerView) R2.ViewFinder.findChild(view, id);
        if (list != null) {
            id = com.fenvaro.videoplayer.ViewIds.equalizerBand1;
            VerticalSeekBar band1 = (VerticalSeekBar) R2.ViewFinder.findChild(view, id);
            if (band1 != null) {
                id = com.fenvaro.videoplayer.ViewIds.equalizerBand2;
                VerticalSeekBar band2 = (VerticalSeekBar) R2.ViewFinder.findChild(view, id);
                if (band2 != null) {
                    id = com.fenvaro.videoplayer.ViewIds.equalizerBand3;
                    VerticalSeekBar band3 = (VerticalSeekBar) R2.ViewFinder.findChild(view, id);
                    if (band3 != null) {
                        id = com.fenvaro.videoplayer.ViewIds.equalizerBand4;
                        VerticalSeekBar band4 = (VerticalSeekBar) R2.ViewFinder.findChild(view, id);
                        if (band4 != null) {
                            id = com.fenvaro.videoplayer.ViewIds.equalizerBand5;
                            VerticalSeekBar band5 = (VerticalSeekBar) R2.ViewFinder.findChild(view, id);
                            if (band5 != null) {
                                // Each deeper lookup runs only when every earlier one succeeded,
                                // so the number of findChild calls on failure equals the position
                                // of the first missing view, 1 to 23.
                                id = com.fenvaro.videoplayer.ViewIds.equalizerSeekBar1;
                                TouchAppCompatSeekBar seekBar1 = (TouchAppCompatSeekBar) R2.ViewFinder.findChild(view, id);
                                if (seekBar1 != null) {
                                    id = com.fenvaro.videoplayer.ViewIds.equalizerSeekBar2;
                                    TouchAppCompatSeekBar seekBar2 = (TouchAppCompatSeekBar) R2.ViewFinder.findChild(view, id);
                                    if (seekBar2 != null) {
                                        id = com.fenvaro.videoplayer.ViewIds.equalizerWrapper1;
                                        VerticalSeekBarWrapper wrapper1 = (VerticalSeekBarWrapper) R2.ViewFinder.findChild(view, id);
                                        if (wrapper1 != null) {
                                            id = com.fenvaro.videoplayer.ViewIds.equalizerWrapper2;
                                            VerticalSeekBarWrapper wrapper2 = (VerticalSeekBarWrapper) R2.ViewFinder.findChild(view, id);
                                            if (wrapper2 != null) {
                                                id = com.fenvaro.videoplayer.ViewIds.equalizerWrapper3;
                                                VerticalSeekBarWrapper wrapper3 = (VerticalSeekBarWrapper) R2.ViewFinder.findChild(view, id);
                                                if (wrapper3 != null) {
                                                    id = com.fenvaro.videoplayer.ViewIds.equalizerWrapper4;
                                                    VerticalSeekBarWrapper wrapper4 = (VerticalSeekBarWrapper) R2.ViewFinder.findChild(view, id);
                                                    if (wrapper4 != null) {
                                                        id = com.fenvaro.videoplayer.ViewIds.equalizerWrapper5;
                                                        VerticalSeekBarWrapper wrapper5 = (VerticalSeekBarWrapper) R2.ViewFinder.findChild(view, id);
                                                        if (wrapper5 != null) {
                                                            // toggle is the 14th lookup, so a bind that fails
                                                            // here has already confirmed the list, all five
                                                            // bands, both seek bars and all five wrappers.
                                                            id = com.fenvaro.videoplayer.ViewIds.equalizerToggle;
                                                            TouchSwitchCompat toggle = (TouchSwitchCompat) R2.ViewFinder.findChild(view, id);
                                                            if (toggle != null) {
                                                                id = com.fenvaro.videoplayer.ViewIds.equalizerLabel1;
                                                                AppCompatTextView label1 = (AppCompatTextView) R2.ViewFinder.findChild(view, id);
                                                                if (label1 != null) {
                                                                    id = com.fenvaro.videoplayer.ViewIds.equalizerLabel2;
                                                                    AppCompatTextView label2 = (AppCompatTextView) R2.ViewFinder.findChild(view, id);
                                                                    if (label2 != null) {
                                                                        id = com.fenvaro.videoplayer.ViewIds.equalizerLabel3;
                                                                        AppCompatTextView label3 = (AppCompatTextView) R2.ViewFinder.findChild(view, id);
                                                                        if (label3 != null) {
                                                                            id = com.fenvaro.videoplayer.ViewIds.equalizerLabel4;
                                                                            AppCompatTextView label4 = (AppCompatTextView) R2.ViewFinder.findChild(view, id);
                                                                            if (label4 != null) {
                                                                                id = com.fenvaro.videoplayer.ViewIds.equalizerLabel5;
                                                                                AppCompatTextView label5 = (AppCompatTextView) R2.ViewFinder.findChild(view, id);
                                                                                if (label5 != null) {
                                                                                    id = com.fenvaro.videoplayer.ViewIds.equalizerLabel6;
                                                                                    AppCompatTextView label6 = (AppCompatTextView) R2.ViewFinder.findChild(view, id);
                                                                                    if (label6 != null) {
                                                                                        // touchLabel is the 21st lookup, after label6. If
                                                                                        // both touchLabel and label7 are missing, the
                                                                                        // message names touchLabel's id.
                                                                                        id = com.fenvaro.videoplayer.ViewIds.equalizerTouchLabel;
                                                                                        TouchAppCompatTextView touchLabel = (TouchAppCompatTextView) R2.ViewFinder.findChild(view, id);
                                                                                        if (touchLabel != null) {
                                                                                            id = com.fenvaro.videoplayer.ViewIds.equalizerLabel7;
                                                                                            AppCompatTextView label7 = (AppCompatTextView) R2.ViewFinder.findChild(view, id);
                                                                                            if (label7 != null) {
                                                                                                id = com.fenvaro.videoplayer.ViewIds.equalizerLabel8;
                                                                                                AppCompatTextView label8 = (AppCompatTextView) R2.ViewFinder.findChild(view, id);
                                                                                                if (label8 != null) {
                                                                                                    // This line is reached only after all 23 children
                                                                                                    // are non-null. The root cast happens here, last, so
                                                                                                    // a root that is not a ConstraintLayout fails with
                                                                                                    // ClassCastException even though every child was
                                                                                                    // found.
                                                                                                    return new EqualizerPanelBinding((ConstraintLayout) view,
                                                                                                            list, band1, band2, band3, band4,
                                                                                                            band5, seekBar1, seekBar2, wrapper1,
                                                                                                            wrapper2, wrapper3, wrapper4, wrapper5,
                                                                                                            toggle, label1, label2, label3,
                                                                                                            label4, label5, label6, touchLabel,
                                                                                                            label7, label8);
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
        // Control reaches this line by falling out of the nest whenever any check fails.
        // getResourceName turns the stored int into its full resource name, and it would throw
        // Resources.NotFoundException instead if the id had no entry.
        String missingId = view.getResources().getResourceName(id);
        // The message holds exactly one resource name, the first missing view in lookup order, so
        // fixing a layout may need several rounds if more than one view is absent.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
