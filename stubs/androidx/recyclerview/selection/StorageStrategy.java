// Stands in for the androidx recyclerview-selection library (not served here): the key type a selection is stored as (no state is saved).
package androidx.recyclerview.selection;

import android.os.Parcelable;

import androidx.annotation.NonNull;

public abstract class StorageStrategy<K> {
    private final Class<K> mType;

    StorageStrategy(@NonNull Class<K> type) {
        mType = type;
    }

    /** Storage for Parcelable keys. */
    @NonNull
    public static <K extends Parcelable> StorageStrategy<K> createParcelableStorage(@NonNull Class<K> type) {
        return new StorageStrategy<K>(type) {
        };
    }
}
