// Stands in for the androidx recyclerview-selection library (not served here): maps list positions to selection keys and back.
package androidx.recyclerview.selection;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class ItemKeyProvider<K> {
    /** Every key can be mapped to its position. */
    public static final int SCOPE_MAPPED = 0;
    /** Only keys of rows that are laid out can be mapped. */
    public static final int SCOPE_CACHED = 1;

    private final int mScope;

    protected ItemKeyProvider(int scope) {
        mScope = scope;
    }

    /** The key of the row at a position, or null. */
    public abstract @Nullable K getKey(int position);

    /** The position of a key, or RecyclerView.NO_POSITION when unknown. */
    public abstract int getPosition(@NonNull K key);
}
