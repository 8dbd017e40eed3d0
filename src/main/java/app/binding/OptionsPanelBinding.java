/*
 * Resolves the view tree of the LayoutIds.optionsPanel layout into one object that holds its top
 * LinearLayout and 41 required child views in typed fields. The children are a ConstraintLayout, a
 * NestedScrollView, a LinearLayout, 21 ValueRadioButton options, four RadioGroups, a
 * HorizontalScrollView, three plain RadioButtons, four text views and five untyped Views. inflate
 * builds the tree, adds it to parent if asked, and then calls bind. bind checks the children in a
 * fixed order and constructs the instance only when every lookup is non-null. If any lookup fails,
 * bind throws a NullPointerException naming the first missing child's resource name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.fenvaro.videoplayer.weidget.view.ValueRadioButton;

/**
 * The constructor is private, so every instance comes from bind and has passed all 41 presence
 * checks before any field is set.
 */
public final class OptionsPanelBinding implements R2.Binding {

    /**
     * This is the view that was handed to bind, stored privately and returned by getRoot. It is
     * cast to LinearLayout only after every child lookup has already succeeded.
     */
    private final LinearLayout container;

    /**
     * defaultOption is a plain RadioButton kept apart from option1 to option21. It is the first id
     * bind checks, so if the tree lacks it, no other id is looked up at all.
     */
    public final RadioButton defaultOption;
    /**
     * layout, scrollView and optionList are lookups 2 to 4. Their types are enforced only by the
     * casts in bind, and each cast runs as soon as that single view is found.
     */
    public final ConstraintLayout layout;
    public final NestedScrollView scrollView;
    public final LinearLayout optionList;
    /**
     * option1 to option21 map one to one onto ViewIds.option1 to option21 and are lookups 5 to 25.
     * All 21 share the ValueRadioButton type, so an id swapped in bind would pass every cast and
     * silently hand callers the wrong button.
     */
    public final ValueRadioButton option1;
    public final ValueRadioButton option2;
    public final ValueRadioButton option3;
    public final ValueRadioButton option4;
    public final ValueRadioButton option5;
    public final ValueRadioButton option6;
    public final ValueRadioButton option7;
    public final ValueRadioButton option8;
    public final ValueRadioButton option9;
    public final ValueRadioButton option10;
    public final ValueRadioButton option11;
    public final ValueRadioButton option12;
    public final ValueRadioButton option13;
    public final ValueRadioButton option14;
    public final ValueRadioButton option15;
    public final ValueRadioButton option16;
    public final ValueRadioButton option17;
    public final ValueRadioButton option18;
    public final ValueRadioButton option19;
    public final ValueRadioButton option20;
    public final ValueRadioButton option21;
    /**
     * radioGroup1 to radioGroup4 take ViewIds.optionsGroup1 to optionsGroup4 and are lookups 26 to
     * 29. They are checked only after all 21 options were found.
     */
    public final RadioGroup radioGroup1;
    public final RadioGroup radioGroup2;
    public final RadioGroup radioGroup3;
    public final RadioGroup radioGroup4;
    /**
     * horizontalScroll is the 30th lookup, the only HorizontalScrollView among the fields.
     */
    public final HorizontalScrollView horizontalScroll;
    /**
     * radioButton1 and radioButton2 are typed as plain RadioButton, unlike option1 to option21.
     * The cast in bind therefore accepts any RadioButton under these ids. They are lookups 31 and
     * 32.
     */
    public final RadioButton radioButton1;
    public final RadioButton radioButton2;
    /**
     * text1 to text4 take ViewIds.optionsText1 to optionsText4 and are lookups 33 to 36.
     */
    public final AppCompatTextView text1;
    public final AppCompatTextView text2;
    public final AppCompatTextView text3;
    public final AppCompatTextView text4;
    /**
     * divider1 to divider5 are typed only as View, and bind does not cast them. Any view under
     * those ids satisfies the check, so only their presence is required. They are the last five
     * lookups, 37 to 41.
     */
    public final View divider1;
    public final View divider2;
    public final View divider3;
    public final View divider4;
    public final View divider5;

    /**
     * The constructor takes 42 positional parameters, including 21 ValueRadioButton in a row, so
     * the argument list in bind must follow this order exactly. Swapping two parameters of the
     * same type compiles and runs, but stores the wrong views in the fields.
     */
    private OptionsPanelBinding(LinearLayout container,
                                RadioButton defaultOption,
                                ConstraintLayout layout,
                                NestedScrollView scrollView,
                                LinearLayout optionList,
                                ValueRadioButton option1,
                                ValueRadioButton option2,
                                ValueRadioButton option3,
                                ValueRadioButton option4,
                                ValueRadioButton option5,
                                ValueRadioButton option6,
                                ValueRadioButton option7,
                                ValueRadioButton option8,
                                ValueRadioButton option9,
                                ValueRadioButton option10,
                                ValueRadioButton option11,
                                ValueRadioButton option12,
                                ValueRadioButton option13,
                                ValueRadioButton option14,
                                ValueRadioButton option15,
                                ValueRadioButton option16,
                                ValueRadioButton option17,
                                ValueRadioButton option18,
                                ValueRadioButton option19,
                                ValueRadioButton option20,
                                ValueRadioButton option21,
                                RadioGroup radioGroup1,
                                RadioGroup radioGroup2,
                                RadioGroup radioGroup3,
                                RadioGroup radioGroup4,
                                HorizontalScrollView horizontalScroll,
                                RadioButton radioButton1,
                                RadioButton radioButton2,
                                AppCompatTextView text1,
                                AppCompatTextView text2,
                                AppCompatTextView text3,
                                AppCompatTextView text4,
                                View divider1,
                                View divider2,
                                View divider3,
                                View divider4,
                                View divider5) {
        // The root is kept in a private field, while every child below goes into a public final
        // field that is never reassigned.
        this.container = container;
        // Each assignment copies the reference bind found for the matching id, so every field
        // points into the same view tree as container.
        this.defaultOption = defaultOption;
        this.layout = layout;
        this.scrollView = scrollView;
        this.optionList = optionList;
        this.option1 = option1;
        this.option2 = option2;
        this.option3 = option3;
        this.option4 = option4;
        this.option5 = option5;
        this.option6 = option6;
        this.option7 = option7;
        this.option8 = option8;
        this.option9 = option9;
        this.option10 = option10;
        this.option11 = option11;
        this.option12 = option12;
        this.option13 = option13;
        this.option14 = option14;
        this.option15 = option15;
        this.option16 = option16;
        this.option17 = option17;
        this.option18 = option18;
        this.option19 = option19;
        this.option20 = option20;
        this.option21 = option21;
        // The groups are assigned after all option fields, matching both the parameter order and
        // the order in which bind looked them up.
        this.radioGroup1 = radioGroup1;
        this.radioGroup2 = radioGroup2;
        this.radioGroup3 = radioGroup3;
        this.radioGroup4 = radioGroup4;
        this.horizontalScroll = horizontalScroll;
        this.radioButton1 = radioButton1;
        this.radioButton2 = radioButton2;
        this.text1 = text1;
        this.text2 = text2;
        this.text3 = text3;
        this.text4 = text4;
        // The dividers are assigned last, as their plain View type lets any view fill them.
        this.divider1 = divider1;
        this.divider2 = divider2;
        this.divider3 = divider3;
        this.divider4 = divider4;
        this.divider5 = divider5;
    }

    /**
     * Returns container, the same object that was passed to bind, already typed as LinearLayout
     * for callers.
     */
    @Override
    public LinearLayout getRoot() {
        return container;
    }

    /**
     * When attachToParent is true, parent must be non-null, or addView throws a
     * NullPointerException. When attachToParent is false, parent may be null.
     */
    public static OptionsPanelBinding inflate(LayoutInflater inflater,
                                              ViewGroup parent,
                                              boolean attachToParent) {
        // Passing false for attachToRoot makes LayoutInflater return the layout's own top view
        // rather than parent, and that top view is what bind later casts to LinearLayout. A
        // non-null parent still supplies the layout parameters.
        View root = inflater.inflate(com.fenvaro.videoplayer.LayoutIds.optionsPanel, parent, false);
        // The view is attached here, before its children are checked. If bind then throws, parent
        // keeps the half-bound view as a child.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind does not consult parent, so the children are looked up in the inflated tree itself
        // whether or not it was attached.
        return bind(root);
    }

    // Fails with the resource name of the first required view that is missing.
    public static OptionsPanelBinding bind(View view) {
        // id is overwritten before every lookup and never reset. When a check fails, it still
        // holds the id of the view that was just missing, and the throw after the nest reads it.
        // For example, if option7 and option3 are both missing, id equals ViewIds.option3 when
        // control leaves the nest, so only option3 is named.
        int id = com.fenvaro.videoplayer.ViewIds.optionsDefault;
        // The cast runs before the null check. A null result casts without error and is caught by
        // the check below, but a non-null view of another type throws ClassCastException here
        // rather than the missing-view message.
        RadioButton defaultOption = (RadioButton) R2.ViewFinder.findChild(view, id);
        if (defaultOption != null) {
            id = com.fenvaro.videoplayer.ViewIds.optionsLayout;
            // layout is looked up only when defaultOption was found. In general, the n-th lookup
            // runs only after lookups 1 to n-1 all succeeded, so a failure here costs exactly two
            // findChild calls.
            ConstraintLayout layout = (ConstraintLayout) R2.ViewFinder.findChild(view, id);
            if (layout != null) {
                id = com.fenvaro.videoplayer.ViewIds.optionsScrollView;
                NestedScrollView scrollView = (NestedScrollView) R2.ViewFinder.findChild(view, id);
                if (scrollView != null) {
                    id = com.fenvaro.videoplayer.ViewIds.optionsList;
                    // optionList is cast to LinearLayout, the same type as the root, but it is a
                    // separate lookup by its own id and never the root itself.
                    LinearLayout optionList = (LinearLayout) R2.ViewFinder.findChild(view, id);
                    if (optionList != null) {
                        // option1 is the fifth lookup. The options are checked strictly in numeric
                        // order, so the lowest-numbered missing option is the one reported.
                        id = com.fenvaro.videoplayer.ViewIds.option1;
                        ValueRadioButton option1 = (ValueRadioButton) R2.ViewFinder.findChild(view, id);
                        if (option1 != null) {
                            id = com.fenvaro.videoplayer.ViewIds.option2;
                            ValueRadioButton option2 = (ValueRadioButton) R2.ViewFinder.findChild(view, id);
                            if (option2 != null) {
                                id = com.fenvaro.videoplayer.ViewIds.option3;
                                ValueRadioButton option3 = (ValueRadioButton) R2.ViewFinder.findChild(view, id);
                                if (option3 != null) {
                                    id = com.fenvaro.videoplayer.ViewIds.option4;
                                    ValueRadioButton option4 = (ValueRadioButton) R2.ViewFinder.findChild(view, id);
                                    if (option4 != null) {
                                        id = com.fenvaro.videoplayer.ViewIds.option5;
                                        ValueRadioButton option5 = (ValueRadioButton) R2.ViewFinder.findChild(view, id);
                                        if (option5 != null) {
                                            id = com.fenvaro.videoplayer.ViewIds.option6;
                                            ValueRadioButton option6 = (ValueRadioButton) R2.ViewFinder.findChild(view, id);
                                            if (option6 != null) {
                                                id = com.fenvaro.videoplayer.ViewIds.option7;
                                                ValueRadioButton option7 = (ValueRadioButton) R2.ViewFinder.findChild(view, id);
                                                if (option7 != null) {
                                                    id = com.fenvaro.videoplayer.ViewIds.option8;
                                                    ValueRadioButton option8 = (ValueRadioButton) R2.ViewFinder.findChild(view, id);
                                                    if (option8 != null) {
                                                        id = com.fenvaro.videoplayer.ViewIds.option9;
                                                        ValueRadioButton option9 = (ValueRadioButton) R2.ViewFinder.findChild(view, id);
                                                        if (option9 != null) {
                                                            // Reaching option10 means the first four layout
                                                            // views and option1 to option9 are all present and
                                                            // of the right types.
                                                            id = com.fenvaro.videoplayer.ViewIds.option10;
                                                            ValueRadioButton option10 = (ValueRadioButton) R2.ViewFinder.findChild(view, id);
                                                            if (option10 != null) {
                                                                id = com.fenvaro.videoplayer.ViewIds.option11;
                                                                ValueRadioButton option11 = (ValueRadioButton) R2.ViewFinder.findChild(view, id);
                                                                if (option11 != null) {
                                                                    id = com.fenvaro.videoplayer.ViewIds.option12;
                                                                    ValueRadioButton option12 = (ValueRadioButton) R2.ViewFinder.findChild(view, id);
                                                                    if (option12 != null) {
                                                                        id = com.fenvaro.videoplayer.ViewIds.option13;
                                                                        ValueRadioButton option13 = (ValueRadioButton) R2.ViewFinder.findChild(view, id);
                                                                        if (option13 != null) {
                                                                            id = com.fenvaro.videoplayer.ViewIds.option14;
                                                                            ValueRadioButton option14 = (ValueRadioButton) R2.ViewFinder.findChild(view, id);
                                                                            if (option14 != null) {
                                                                                // option15 is the 19th lookup. A failure here leaves
                                                                                // 22 ids unchecked, and their state is not reported.
                                                                                id = com.fenvaro.videoplayer.ViewIds.option15;
                                                                                ValueRadioButton option15 = (ValueRadioButton) R2.ViewFinder.findChild(view, id);
                                                                                if (option15 != null) {
                                                                                    id = com.fenvaro.videoplayer.ViewIds.option16;
                                                                                    ValueRadioButton option16 = (ValueRadioButton) R2.ViewFinder.findChild(view, id);
                                                                                    if (option16 != null) {
                                                                                        id = com.fenvaro.videoplayer.ViewIds.option17;
                                                                                        ValueRadioButton option17 = (ValueRadioButton) R2.ViewFinder.findChild(view, id);
                                                                                        if (option17 != null) {
                                                                                            id = com.fenvaro.videoplayer.ViewIds.option18;
                                                                                            ValueRadioButton option18 = (ValueRadioButton) R2.ViewFinder.findChild(view, id);
                                                                                            if (option18 != null) {
                                                                                                id = com.fenvaro.videoplayer.ViewIds.option19;
                                                                                                ValueRadioButton option19 = (ValueRadioButton) R2.ViewFinder.findChild(view, id);
                                                                                                if (option19 != null) {
                                                                                                    id = com.fenvaro.videoplayer.ViewIds.option20;
                                                                                                    ValueRadioButton option20 = (ValueRadioButton) R2.ViewFinder.findChild(view, id);
                                                                                                    if (option20 != null) {
                                                                                                        // option21 is the 25th lookup and the last
                                                                                                        // ValueRadioButton. Everything after it uses other
                                                                                                        // view types.
                                                                                                        id = com.fenvaro.videoplayer.ViewIds.option21;
                                                                                                        ValueRadioButton option21 = (ValueRadioButton) R2.ViewFinder.findChild(view, id);
                                                                                                        if (option21 != null) {
                                                                                                            // The four RadioGroups are checked only once all 21
                                                                                                            // options exist. A missing group is therefore
                                                                                                            // reported only when no option is missing.
                                                                                                            id = com.fenvaro.videoplayer.ViewIds.optionsGroup1;
                                                                                                            RadioGroup radioGroup1 = (RadioGroup) R2.ViewFinder.findChild(view, id);
                                                                                                            if (radioGroup1 != null) {
                                                                                                                id = com.fenvaro.videoplayer.ViewIds.optionsGroup2;
                                                                                                                RadioGroup radioGroup2 = (RadioGroup) R2.ViewFinder.findChild(view, id);
                                                                                                                if (radioGroup2 != null) {
                                                                                                                    id = com.fenvaro.videoplayer.ViewIds.optionsGroup3;
                                                                                                                    RadioGroup radioGroup3 = (RadioGroup) R2.ViewFinder.findChild(view, id);
                                                                                                                    if (radioGroup3 != null) {
                                                                                                                        id = com.fenvaro.videoplayer.ViewIds.optionsGroup4;
                                                                                                                        RadioGroup radioGroup4 = (RadioGroup) R2.ViewFinder.findChild(view, id);
                                                                                                                        if (radioGroup4 != null) {
                                                                                                                            // horizontalScroll is cast to HorizontalScrollView,
                                                                                                                            // so a view of any other type under this id throws
                                                                                                                            // ClassCastException rather than being reported as
                                                                                                                            // missing.
                                                                                                                            id = com.fenvaro.videoplayer.ViewIds.optionsHorizontalScroll;
                                                                                                                            HorizontalScrollView horizontalScroll = (HorizontalScrollView) R2.ViewFinder.findChild(view, id);
                                                                                                                            if (horizontalScroll != null) {
                                                                                                                                // radioButton1 and radioButton2 are cast to
                                                                                                                                // RadioButton, not ValueRadioButton, so these two
                                                                                                                                // checks are looser than the option checks above.
                                                                                                                                id = com.fenvaro.videoplayer.ViewIds.optionsRadioButton1;
                                                                                                                                RadioButton radioButton1 = (RadioButton) R2.ViewFinder.findChild(view, id);
                                                                                                                                if (radioButton1 != null) {
                                                                                                                                    id = com.fenvaro.videoplayer.ViewIds.optionsRadioButton2;
                                                                                                                                    RadioButton radioButton2 = (RadioButton) R2.ViewFinder.findChild(view, id);
                                                                                                                                    if (radioButton2 != null) {
                                                                                                                                        // The four text views are lookups 33 to 36, each
                                                                                                                                        // cast to AppCompatTextView before its null check.
                                                                                                                                        id = com.fenvaro.videoplayer.ViewIds.optionsText1;
                                                                                                                                        AppCompatTextView text1 = (AppCompatTextView) R2.ViewFinder.findChild(view, id);
                                                                                                                                        if (text1 != null) {
                                                                                                                                            id = com.fenvaro.videoplayer.ViewIds.optionsText2;
                                                                                                                                            AppCompatTextView text2 = (AppCompatTextView) R2.ViewFinder.findChild(view, id);
                                                                                                                                            if (text2 != null) {
                                                                                                                                                id = com.fenvaro.videoplayer.ViewIds.optionsText3;
                                                                                                                                                AppCompatTextView text3 = (AppCompatTextView) R2.ViewFinder.findChild(view, id);
                                                                                                                                                if (text3 != null) {
                                                                                                                                                    id = com.fenvaro.videoplayer.ViewIds.optionsText4;
                                                                                                                                                    AppCompatTextView text4 = (AppCompatTextView) R2.ViewFinder.findChild(view, id);
                                                                                                                                                    if (text4 != null) {
                                                                                                                                                        // The dividers are read without a cast, so for these
                                                                                                                                                        // five lookups only a null result can stop bind. Any
                                                                                                                                                        // view type is accepted.
                                                                                                                                                        id = com.fenvaro.videoplayer.ViewIds.optionsDivider1;
                                                                                                                                                        View divider1 = R2.ViewFinder.findChild(view, id);
                                                                                                                                                        if (divider1 != null) {
                                                                                                                                                            id = com.fenvaro.videoplayer.ViewIds.optionsDivider2;
                                                                                                                                                            View divider2 = R2.ViewFinder.findChild(view, id);
                                                                                                                                                            if (divider2 != null) {
                                                                                                                                                                id = com.fenvaro.videoplayer.ViewIds.optionsDivider3;
                                                                                                                                                                View divider3 = R2.ViewFinder.findChild(view, id);
                                                                                                                                                                if (divider3 != null) {
                                                                                                                                                                    id = com.fenvaro.videoplayer.ViewIds.optionsDivider4;
                                                                                                                                                                    View divider4 = R2.ViewFinder.findChild(view, id);
                                                                                                                                                                    if (divider4 != null) {
                                                                                                                                                                        id = com.fenvaro.videoplayer.ViewIds.optionsDivider5;
                                                                                                                                                                        // divider5 is the 41st and last lookup. When it is
                                                                                                                                                                        // non-null, the constructor below is reached.
                                                                                                                                                                        View divider5 = R2.ViewFinder.findChild(view, id);
                                                                                                                                                                        if (divider5 != null) {
                                                                                                                                                                            // The root is cast to LinearLayout here, after all
                                                                                                                                                                            // 41 children were found, so a root of another type
                                                                                                                                                                            // fails with ClassCastException only at this final
                                                                                                                                                                            // step.
                                                                                                                                                                            return new OptionsPanelBinding((LinearLayout) view,
                                                                                                                                                                                    defaultOption, layout, scrollView,
                                                                                                                                                                                    optionList, option1, option2, option3,
                                                                                                                                                                                    option4, option5, option6, option7,
                                                                                                                                                                                    option8, option9, option10, option11,
                                                                                                                                                                                    option12, option13, option14, option15,
                                                                                                                                                                                    option16, option17, option18, option19,
                                                                                                                                                                                    option20, option21, radioGroup1,
                                                                                                                                                                                    radioGroup2, radioGroup3, radioGroup4,
                                                                                                                                                                                    horizontalScroll, radioButton1,
                                                                                                                                                                                    radioButton2, text1, text2, text3,
                                                                                                                                                                                    text4, divider1, divider2, divider3,
                                                                                                                                                                                    divider4, divider5);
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
        // Control reaches this line by falling out of the nest on any failed check, with id left
        // at the first missing view. getResourceName turns that int into its full resource name,
        // and it throws Resources.NotFoundException instead if the id has no entry.
        String missingId = view.getResources().getResourceName(id);
        // The message carries a single resource name, so several missing views surface one per
        // attempt, in lookup order.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
