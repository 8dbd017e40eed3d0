// Stands in for the androidx recyclerview-selection library (not served here): the selected keys, in the order they were selected.
package androidx.recyclerview.selection;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class Selection<K> implements Iterable<K> {
    final Set<K> mKeys = new LinkedHashSet<>();

    Selection() {
    }

    public int size() {
        return mKeys.size();
    }

    public boolean isEmpty() {
        return mKeys.isEmpty();
    }

    public boolean contains(@Nullable K key) {
        return mKeys.contains(key);
    }

    @Override
    public @NonNull Iterator<K> iterator() {
        return mKeys.iterator();
    }
}
