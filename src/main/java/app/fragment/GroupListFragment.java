/*
 * Shared base of the artist and album tabs: a subclass supplies the adapter and the loader, and
 * this class owns the list, the title with its count, and the switch between the list and empty
 * views. bindViews creates the adapter over groups, registers a receiver for the subclass's sort
 * action and loads once. Each matching broadcast loads again, and onDestroyView unregisters the
 * receiver.
 */
package app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.dialog.SortDialog;
import com.fenvaro.musicplayer8.R;
import ui.base.ClickableFragment;

/**
 * A library tab of song groups (artists, albums) in the chosen order, loaded again when that
 * order changes; its sort button opens SortDialog.
 */
abstract class GroupListFragment<T> extends ClickableFragment {
    /**
     * The adapter is built over this same list, which is only cleared and refilled in place, so it
     * sees every reload.
     */
    protected final List<T> groups = new ArrayList<>();
    private final int titleId;
    private final String sortAction;
    private final int sortKind;
    private RecyclerView.Adapter<?> adapter;
    private TextView titleText;
    private View content;
    private View empty;

    private final BroadcastReceiver sortReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            load();
        }
    };

    /**
     * The title shown before the count, the broadcast of a new sort order, and SortDialog's kind.
     */
    GroupListFragment(int titleId, String sortAction, int sortKind) {
        this.titleId = titleId;
        this.sortAction = sortAction;
        this.sortKind = sortKind;
    }

    /**
     * The adapter over groups, with what a tap and the row menu do.
     */
    protected abstract RecyclerView.Adapter<?> createAdapter();

    protected abstract List<T> loadGroups();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    public void bindViews(View view) {
        titleText = view.findViewById(R.id.tv_title);
        content = view.findViewById(R.id.content_container);
        empty = view.findViewById(R.id.empty_container);
        // The views and the adapter must exist before the first load, since load writes to all of
        // them.
        adapter = createAdapter();
        ((RecyclerView) view.findViewById(R.id.recycler_view)).setAdapter(adapter);
        setClickListeners(view.findViewById(R.id.iv_action));
        // RECEIVER_NOT_EXPORTED keeps other apps from sending the sort action. The registration is
        // undone in onDestroyView.
        ContextCompat.registerReceiver(getActivity(), sortReceiver,
                new IntentFilter(sortAction), ContextCompat.RECEIVER_NOT_EXPORTED);
        load();
    }

    private void load() {
        groups.clear();
        groups.addAll(loadGroups());
        adapter.notifyDataSetChanged();
        // A title of "T" with 12 groups reads "T(12)".
        titleText.setText(getString(titleId) + "(" + groups.size() + ")");
        content.setVisibility(groups.isEmpty() ? View.GONE : View.VISIBLE);
        empty.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onViewClicked(View view, int id) {
        // Only the action button is registered for clicks, so any click here opens the sort choice
        // for this tab's kind.
        new SortDialog(getActivity(), sortKind).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(sortReceiver);
    }
}
