package option;

/**
 * A choice with an icon and a label, and the sort order it stands for.
 */
public class IconItem {
    private final int iconRes;
    private final String label;
    private final String sortOrder;

    public IconItem(int iconRes, String label, String sortOrder) {
        this.iconRes = iconRes;
        this.label = label;
        this.sortOrder = sortOrder;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getLabel() {
        return label;
    }

    public String getSortOrder() {
        return sortOrder;
    }
}
