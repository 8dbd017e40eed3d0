/*
 * Lists the catalog sort choices, each pairing the value sent as a query parameter with a label
 * resource. The Companion chooses a default sort and the offered options for each group. It also
 * maps a query value back to its label, falling back to the Newest label. The static methods at
 * the end forward to the Companion.
 */
package music.catalog;

import kotlin.collections.CollectionsKt;

import java.util.List;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum SortOrder {
    Newest("date_added", LabelRes.sort_newest),
    MostPlayed("listen_num", LabelRes.sort_most_played),
    MostLiked("fav_num", LabelRes.sort_most_liked),
    Recommended("recommended", LabelRes.sort_recommended),
    ;

    /**
     * Exact string sent to the API, such as "listen_num" for MostPlayed; sortCodeFor matches on
     * it.
     */
    private final String queryValue;
    private final int sortCode;
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Charts gets an empty string and Global gets MostPlayed's "listen_num". Every other
         * group, including unknown ones, gets "recommended".
         */
        public final String defaultSortFor(String group) {
            Intrinsics.checkNotNullParameter(group, "group");
            if (Intrinsics.areEqual(group, "Charts")) {
                return "";
            }
            if (Intrinsics.areEqual(group, "Global")) {
                return MostPlayed.getQueryValue();
            }
            return Recommended.getQueryValue();
        }

        /**
         * Global leaves out Recommended; every other group gets all four options, with Recommended
         * first.
         */
        public final List<SortOrder> sortOptionsFor(String group) {
            Intrinsics.checkNotNullParameter(group, "group");
            if (Intrinsics.areEqual(group, "Global")) {
                return CollectionsKt.listOf(new SortOrder[]{Newest, MostPlayed, MostLiked});
            }
            return CollectionsKt.listOf(new SortOrder[]{Recommended, Newest, MostPlayed, MostLiked});
        }

        /**
         * Compares the value with each constant's queryValue in turn and returns sort_newest when
         * nothing matches. For example, the empty default for "Charts" reaches this fallback, so
         * Charts gets the Newest label.
         */
        public final int sortCodeFor(String sortOrder) {
            Intrinsics.checkNotNullParameter(sortOrder, "sortOrder");
            if (Intrinsics.areEqual(sortOrder, Newest.getQueryValue())) {
                return Newest.getSortCode();
            }
            if (Intrinsics.areEqual(sortOrder, MostPlayed.getQueryValue())) {
                return MostPlayed.getSortCode();
            }
            if (Intrinsics.areEqual(sortOrder, MostLiked.getQueryValue())) {
                return MostLiked.getSortCode();
            }
            if (Intrinsics.areEqual(sortOrder, Recommended.getQueryValue())) {
                return Recommended.getSortCode();
            }
            return LabelRes.sort_newest;
        }
    }

    private SortOrder(String str, int i) {
        this.queryValue = str;
        this.sortCode = i;
    }

    public final int getSortCode() {
        return this.sortCode;
    }

    public final String getQueryValue() {
        return this.queryValue;
    }

    // The Companion's lookups as Kotlin callers reach them.
    public static String defaultFor(String group) {
        return Companion.defaultSortFor(group);
    }

    public static String fromGroup(String group) {
        return Companion.defaultSortFor(group);
    }

    public static String defaultSortFor(String group) {
        return Companion.defaultSortFor(group);
    }

    public static List<SortOrder> optionsFor(String group) {
        return Companion.sortOptionsFor(group);
    }

    /**
     * Despite the name, returns the label resource from sortCodeFor, not a SortOrder constant.
     */
    public static int fromQueryValue(String sortOrder) {
        return Companion.sortCodeFor(sortOrder);
    }
}
