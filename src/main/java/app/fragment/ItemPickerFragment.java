/*
 * Full-screen list picker that shows named items and highlights the one whose band array matches a
 * given key. The caller must hand over the list and key through setSelection before the view is
 * built, because initView copies that stored state into the adapter and toolbar. Taps move the
 * highlight and report the position to the listener. Long presses close the picker and report an
 * action. The toolbar's close button closes it and reports a cancel.
 */
package app.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.musicplayer8.R;
import com.fenvaro.musicplayer8.ui.view.SearchToolbar;

import java.util.Arrays;
import java.util.List;

import named.NamedItem;
import app.base.BaseFragment;
import app.adapter.NamedListAdapter;

public class ItemPickerFragment extends BaseFragment {
    private SearchToolbar toolbar;
    private RecyclerView recyclerView;

    private NamedListAdapter itemAdapter;
    private List items;
    private int[] selectedKey;
    /**
     * -1 means no entry matched. initView passes this value straight to the adapter and also uses
     * it to pick the close button's visibility.
     */
    private int selectedIndex = -1;
    private PickerListener listener;

    /**
     * Every callback carries a position in the list given to setSelection.
     */
    public interface PickerListener {
        void onItemSelected(int position);

        void onItemAction(int position);

        void onSelectionCancelled();
    }

    private void setupListeners() {
        toolbar.setOnToolbarListener(new SearchToolbar.OnToolbarListener() {
            @Override
            public void onBackClick() {
                // Back only dismisses. Unlike the close button, it sends no cancel callback.
                dismiss();
            }

            @Override
            public void onMenu1Click(View view) {
                dismiss();
                if (listener != null) {
                    listener.onSelectionCancelled();
                }
            }
        });

        itemAdapter.setListener(new NamedListAdapter.NamedItemListener() {
            @Override
            public void onItemClick(int position) {
                // Moves the highlight to the tapped row, then passes 8 to the close button, the
                // same value initView uses when an item starts out selected.
                itemAdapter.setSelectedPosition(position);
                toolbar.setMenuBtn1Visibility(8);
                if (listener != null) {
                    listener.onItemSelected(position);
                }
            }

            @Override
            public void onItemLongClick(int position) {
                // Dismisses before notifying, so the listener runs after the picker has been told
                // to close.
                dismiss();
                if (listener != null) {
                    listener.onItemAction(position);
                }
            }
        });
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_pure_list_manager;
    }

    @Override
    public void initView(View view) {
        toolbar = view.findViewById(R.id.app_toolbar);
        recyclerView = view.findViewById(2131297635);

        toolbar.setMenuBtn1(R.drawable.ar_close);
        // A matched selection (index 0 or more) gives 8, and no match (-1) gives 0. A later tap
        // switches the value to 8 as well.
        int visibility = selectedIndex >= 0 ? 8 : 0;
        toolbar.setMenuBtn1Visibility(visibility);

        itemAdapter = new NamedListAdapter(getActivity());
        itemAdapter.setItems(items);
        itemAdapter.setSelectedPosition(selectedIndex);
        recyclerView.setAdapter(itemAdapter);
        // setupListeners dereferences itemAdapter and toolbar, so it must run after both are
        // assigned above.
        setupListeners();
    }

    // Keeps the list and marks the entry whose key equals the given one
    public void setSelection(List itemList, int[] key) {
        // A null list leaves the previous list, key and index untouched.
        if (itemList != null) {
            items = itemList;
            selectedKey = key;
            selectedIndex = -1;

            // Linear scan that stops at the first match, so with duplicate keys the earliest wins.
            // For example, items with bands [1,2], [3], [1,2] and key [1,2] give index 0. Every
            // element must be a NamedItem or the cast throws. Arrays.equals treats two null arrays
            // as equal.
            for (int i = 0; i < itemList.size(); i++) {
                int[] itemKey = ((NamedItem) itemList.get(i)).getBands();
                if (Arrays.equals(selectedKey, itemKey)) {
                    selectedIndex = i;
                    break;
                }
            }
        }
    }

    public void setListener(PickerListener listener) {
        this.listener = listener;
    }

    public static ItemPickerFragment newInstance() {
        ItemPickerFragment fragment = new ItemPickerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
}
