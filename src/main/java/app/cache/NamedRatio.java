/*
 * Pairs a name with two float values, scale and ratio, and matches names case-insensitively, also
 * accepting a stored name that ends in one carriage return.
 */
package app.cache;

public class NamedRatio {
    private final String name;
    public final float ratio;
    public final float scale;

    /**
     * Arguments arrive as scale then ratio, the reverse of the field order.
     */
    public NamedRatio(String name, float scale, float ratio) {
        this.name = name;
        this.scale = scale;
        this.ratio = ratio;
    }

    public boolean matchesName(String other) {
        if (this.name.equalsIgnoreCase(other)) {
            return true;
        }
        // A stored name such as "Wide\r" still matches "wide" because one trailing carriage return
        // is dropped before this second comparison; a null argument fails both comparisons.
        return this.name.endsWith("\r") && this.name.substring(0, this.name.length() - 1).equalsIgnoreCase(other);
    }
}
