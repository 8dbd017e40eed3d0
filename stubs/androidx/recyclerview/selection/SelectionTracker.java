// Stands in for the androidx recyclerview-selection library (not served here): keeps a list's selection; a long press on a row starts it, taps then toggle rows.
package androidx.recyclerview.selection;

import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectionTracker<K> {
    public abstract void addObserver(@NonNull SelectionObserver<K> observer);

    public abstract boolean hasSelection();

    /** The live selection. */
    public abstract @NonNull Selection<K> getSelection();

    public abstract boolean isSelected(@Nullable K key);

    /** Selects a key; true when it was not selected before. */
    public abstract boolean select(@NonNull K key);

    /** Deselects a key; true when it was selected before. */
    public abstract boolean deselect(@NonNull K key);

    /** Deselects every key; true when any was selected. */
    public abstract boolean clearSelection();

    /** Sets the state of each key; true when any changed. */
    public abstract boolean setItemsSelected(@NonNull Iterable<K> keys, boolean selected);

    /** Hears the changes of a selection. */
    public abstract static class SelectionObserver<K> {
        public void onItemStateChanged(@NonNull K key, boolean selected) {
        }

        public void onSelectionChanged() {
        }
    }

    /** Decides which keys and positions may be selected, and whether more than one may be. */
    public abstract static class SelectionPredicate<K> {
        public abstract boolean canSetStateForKey(@NonNull K key, boolean nextState);

        public abstract boolean canSetStateAtPosition(int position, boolean nextState);

        public abstract boolean canSelectMultiple();
    }

    /** Makes a tracker for a RecyclerView and attaches its touch handling. */
    public static final class Builder<K> {
        private final RecyclerView mRecyclerView;
        private final ItemKeyProvider<K> mKeyProvider;
        private final ItemDetailsLookup<K> mDetailsLookup;
        private SelectionPredicate<K> mPredicate = new SelectionPredicate<K>() {
            @Override
            public boolean canSetStateForKey(@NonNull K key, boolean nextState) {
                return true;
            }

            @Override
            public boolean canSetStateAtPosition(int position, boolean nextState) {
                return true;
            }

            @Override
            public boolean canSelectMultiple() {
                return true;
            }
        };

        /**
         * The selection id and storage strategy are ignored in this stub; in the library they name
         * the selection and save and restore it across instance state.
         */
        public Builder(@NonNull String selectionId, @NonNull RecyclerView recyclerView,
                       @NonNull ItemKeyProvider<K> keyProvider, @NonNull ItemDetailsLookup<K> detailsLookup,
                       @NonNull StorageStrategy<K> storage) {
            mRecyclerView = recyclerView;
            mKeyProvider = keyProvider;
            mDetailsLookup = detailsLookup;
        }

        public @NonNull Builder<K> withSelectionPredicate(@NonNull SelectionPredicate<K> predicate) {
            mPredicate = predicate;
            return this;
        }

        public @NonNull SelectionTracker<K> build() {
            DefaultTracker<K> tracker = new DefaultTracker<>(mRecyclerView, mKeyProvider, mPredicate);
            mRecyclerView.addOnItemTouchListener(new TouchHandler<>(mRecyclerView, mDetailsLookup, tracker));
            return tracker;
        }
    }

    /** The tracker the builder makes. */
    private static final class DefaultTracker<K> extends SelectionTracker<K> {
        private final Selection<K> mSelection = new Selection<>();
        private final List<SelectionObserver<K>> mObservers = new ArrayList<>();
        private final RecyclerView mRecyclerView;
        private final ItemKeyProvider<K> mKeyProvider;
        private final SelectionPredicate<K> mPredicate;

        DefaultTracker(RecyclerView recyclerView, ItemKeyProvider<K> keyProvider, SelectionPredicate<K> predicate) {
            mRecyclerView = recyclerView;
            mKeyProvider = keyProvider;
            mPredicate = predicate;
        }

        @Override
        public void addObserver(@NonNull SelectionObserver<K> observer) {
            mObservers.add(observer);
        }

        @Override
        public boolean hasSelection() {
            return !mSelection.isEmpty();
        }

        @Override
        public @NonNull Selection<K> getSelection() {
            return mSelection;
        }

        @Override
        public boolean isSelected(@Nullable K key) {
            return mSelection.contains(key);
        }

        @Override
        public boolean select(@NonNull K key) {
            if (mSelection.contains(key) || !mPredicate.canSetStateForKey(key, true)) {
                return false;
            }
            // Single selection: the key takes the place of the keys selected before.
            if (!mPredicate.canSelectMultiple()) {
                for (K old : new ArrayList<>(mSelection.mKeys)) {
                    setState(old, false);
                }
            }
            setState(key, true);
            notifySelectionChanged();
            return true;
        }

        @Override
        public boolean deselect(@NonNull K key) {
            if (!mSelection.contains(key) || !mPredicate.canSetStateForKey(key, false)) {
                return false;
            }
            setState(key, false);
            notifySelectionChanged();
            return true;
        }

        @Override
        public boolean clearSelection() {
            if (mSelection.isEmpty()) {
                return false;
            }
            for (K key : new ArrayList<>(mSelection.mKeys)) {
                setState(key, false);
            }
            notifySelectionChanged();
            return true;
        }

        @Override
        public boolean setItemsSelected(@NonNull Iterable<K> keys, boolean selected) {
            boolean changed = false;
            for (K key : keys) {
                if (mSelection.contains(key) != selected && mPredicate.canSetStateForKey(key, selected)) {
                    setState(key, selected);
                    changed = true;
                }
            }
            if (changed) {
                notifySelectionChanged();
            }
            return changed;
        }

        /** Changes one key's state, redraws its row and tells the observers. */
        private void setState(K key, boolean selected) {
            if (selected) {
                mSelection.mKeys.add(key);
            } else {
                mSelection.mKeys.remove(key);
            }
            int position = mKeyProvider.getPosition(key);
            RecyclerView.Adapter<?> adapter = mRecyclerView.getAdapter();
            if (position != RecyclerView.NO_POSITION && adapter != null) {
                // The stub redraws the row with no payload, while the library passes
                // SELECTION_CHANGED_MARKER as the payload, so a bind that checks payloads sees an
                // empty list here.
                adapter.notifyItemChanged(position);
            }
            for (SelectionObserver<K> observer : new ArrayList<>(mObservers)) {
                observer.onItemStateChanged(key, selected);
            }
        }

        private void notifySelectionChanged() {
            for (SelectionObserver<K> observer : new ArrayList<>(mObservers)) {
                observer.onSelectionChanged();
            }
        }
    }

    /**
     * Long press on a row selects it; while a selection exists, a tap on a row toggles it. The
     * rest of a gesture that changed the selection is taken from the row, so its own click does not run.
     */
    private static final class TouchHandler<K> extends GestureDetector.SimpleOnGestureListener
            implements RecyclerView.OnItemTouchListener {
        private final ItemDetailsLookup<K> mDetailsLookup;
        private final SelectionTracker<K> mTracker;
        private final GestureDetector mDetector;
        private boolean mConsumed;

        TouchHandler(RecyclerView recyclerView, ItemDetailsLookup<K> detailsLookup, SelectionTracker<K> tracker) {
            mDetailsLookup = detailsLookup;
            mTracker = tracker;
            mDetector = new GestureDetector(recyclerView.getContext(), this);
        }

        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mConsumed = false;
            }
            mDetector.onTouchEvent(e);
            return mConsumed;
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            mDetector.onTouchEvent(e);
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

        @Override
        public void onLongPress(@NonNull MotionEvent e) {
            K key = keyAt(e);
            if (key != null) {
                mTracker.select(key);
                mConsumed = mTracker.isSelected(key);
            }
        }

        @Override
        public boolean onSingleTapUp(@NonNull MotionEvent e) {
            K key = keyAt(e);
            if (key == null || !mTracker.hasSelection()) {
                return false;
            }
            if (mTracker.isSelected(key)) {
                mTracker.deselect(key);
            } else {
                mTracker.select(key);
            }
            mConsumed = true;
            return true;
        }

        private @Nullable K keyAt(MotionEvent e) {
            ItemDetailsLookup.ItemDetails<K> details = mDetailsLookup.getItemDetails(e);
            return details == null ? null : details.getSelectionKey();
        }
    }
}
