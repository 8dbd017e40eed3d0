/*
 * Turns a catalog group name into the string resource that labels it through one static switch;
 * callers do not need the INSTANCE singleton to use it.
 */
package music.catalog;

import kotlin.jvm.internal.Intrinsics;

public final class GroupLookup {
    public static final GroupLookup INSTANCE = new GroupLookup();

    private GroupLookup() {
    }

    public static int groupStringRes(String group) {
        Intrinsics.checkNotNullParameter(group, "group");
        switch (group) {
            case "Emotions":
                return LabelRes.label_group_emotions;
            case "Instruments":
                return LabelRes.label_group_instruments;
            case "Charts":
                return LabelRes.label_group_charts;
            case "Genres":
                return LabelRes.label_group_genres;
            case "Global":
                return LabelRes.label_group_global;
            // Matching is exact and case-sensitive, so "genres" or any group not listed here gets
            // the generic label_all.
            default:
                return LabelRes.label_all;
        }
    }
}
