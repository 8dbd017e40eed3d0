/*
 * Holds one row of an options sheet: a label that must not be null and an icon resource id, where
 * OptionsAdapter shows no icon for 0.
 */
package app.bottomsheet;

import kotlin.jvm.internal.Intrinsics;

public final class BottomOption {
    private String label;
    private int icon;
    public BottomOption(String label, int icon) {
        Intrinsics.checkNotNullParameter(label, "label");
        this.label = label;
        this.icon = icon;
    }

    public final int getIcon() {
        return this.icon;
    }

    public final String getLabel() {
        return this.label;
    }
}
