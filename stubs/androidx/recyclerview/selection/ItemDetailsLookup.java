// Stands in for the androidx recyclerview-selection library (not served here): finds the row under a touch.
package androidx.recyclerview.selection;

import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class ItemDetailsLookup<K> {
    /** The row under the event, or null when it is over no row. */
    public abstract @Nullable ItemDetails<K> getItemDetails(@NonNull MotionEvent e);

    /** A row's position and selection key. */
    public abstract static class ItemDetails<K> {
        public abstract int getPosition();

        public abstract @Nullable K getSelectionKey();
    }
}
