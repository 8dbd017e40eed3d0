/*
 * Sort picker sheet for one group. A tapped row's position is looked up in the sort orders that
 * SortOrder gives for that group, and the chosen order's query value goes to the sort callback
 * before the sheet closes. onCreate runs the base dialog setup first, then adjusts the window
 * flags and the navigation bar color.
 */
package app.bottomsheet;

import kotlin.collections.CollectionsKt;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import androidx.core.content.res.ResourcesCompat;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import resources.ResourceColors;

import music.catalog.SortOrder;

public final class GroupSortSheet extends BottomOptionsDialog {
    private Activity activity;
    private Function1 sort;
    private String group;

    public GroupSortSheet(Activity context, String group, Function1<String, Unit> sort) {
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
        // Row positions must line up with sortOptionsFor(group); getOrNull yields null past the
        // end, e.g. position 4 with three orders, so nothing is sent and the sheet stays open.
        SortOrder sortOrder = (SortOrder) CollectionsKt.getOrNull(SortOrder.Companion.sortOptionsFor(this.group), position);
        if (sortOrder != null) {
            this.sort.invoke(sortOrder.getQueryValue());
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getWindow() can return null, so each window step is skipped in that case; the bar color
        // comes from the app's navigationBar color resource.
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
