package app.bottomsheet;

import ab.CollectionsKt;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import D1.ResourcesCompat;

import mb.Function1;

import nb.Intrinsics;

import resources.ResourceColors;

import music.catalog.SortOrder;

/**
 * Sort order sheet for one group; the chosen order's query value is passed to the sort callback.
 */
public final class GroupSortSheet extends BottomOptionsDialog {
    private Activity activity;
    private Function1 sort;
    private String group;

    public GroupSortSheet(Activity context, String group, Function1 sort) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(group, "group");
        Intrinsics.checkNotNullParameter(sort, "sort");
        this.activity = context;
        this.group = group;
        this.sort = sort;
    }


    @Override
    public void onOptionSelected(BottomOption bottomOption, int position) {
        Intrinsics.checkNotNullParameter(bottomOption, "bottomOption");
        super.onOptionSelected(bottomOption, position);
        // The position indexes the orders listed for this group. A null result is ignored and the
        // sheet stays open.
        SortOrder sortOrder = (SortOrder) CollectionsKt.g0(SortOrder.Companion.forGroup(this.group), position);
        if (sortOrder != null) {
            // The sheet is dismissed only after the callback has run.
            this.sort.t(sortOrder.getQueryValue());
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each window change is skipped when getWindow() returns null.
        Window window = getWindow();
        if (window != null) {
            window.addFlags(Integer.MIN_VALUE);
        }
        Window window2 = getWindow();
        if (window2 != null) {
            window2.clearFlags(134217728);
        }
        Window window3 = getWindow();
        if (window3 != null) {
            window3.setNavigationBarColor(ResourcesCompat.getColor(this.activity.getResources(), ResourceColors.navigationBar, null));
        }
    }
}
