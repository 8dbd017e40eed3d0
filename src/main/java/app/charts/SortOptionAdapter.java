/*
 * Supplies an optional single header row that offers an "all play" button and a sort label. The
 * row exists only while `expanded` is true; `setExpanded` inserts it at position 0 or removes it.
 * The current sort order is read from `SharedPrefs` under a key built from `group`, falling back
 * to `SortOrder.defaultSortFor(group)`, and `setSortOrder` writes it back before refreshing the
 * row. Taps on the row's views are forwarded to the two callbacks given to the constructor.
 */
package app.charts;

import app.musicplayer.support.SharedPrefs;
import music.catalog.SortOrder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import ui.binding.SortHeaderBinding;

public final class SortOptionAdapter extends RecyclerView.Adapter {
    /**
     * `setExpanded` sets this together with `expanded` in both directions.
     */
    private boolean allPlayShown;
    private final Function0 allPlayListener;
    private boolean expanded;
    private final Context context;
    private final String group;
    private boolean sortVisible;
    private final Function0 sortListener;
    private String sortOrder;

    public SortOptionAdapter(Context context, String group, Function0 allPlay, Function0 sort) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(group, "group");
        Intrinsics.checkNotNullParameter(allPlay, "allPlay");
        Intrinsics.checkNotNullParameter(sort, "sort");
        this.context = context;
        this.group = group;
        this.allPlayListener = allPlay;
        this.sortListener = sort;
        // Each group gets its own key. For group "top" the key is "key_net_list_sorttop". A stored
        // value that is not a String fails this cast.
        this.sortOrder = (String) SharedPrefs.get(context, "key_net_list_sort" + group, SortOrder.Companion.defaultSortFor(group));
    }

    private static final void onAllPlayClicked(SortOptionAdapter adapter, View view) {
        adapter.allPlayListener.invoke();
    }

    private static final void onSortClicked(SortOptionAdapter adapter, View view) {
        adapter.sortListener.invoke();
    }

    /**
     * Default-argument bridge: when bit 0 of the mask is set, `show` becomes true. For example,
     * mask 1 calls `setExpanded(true)` whatever `z` was.
     */
    public static void setExpanded$default(SortOptionAdapter sortOptionsAdapter, boolean z, int i, Object obj) {
        if ((i & 1) != 0) {
            z = true;
        }
        sortOptionsAdapter.setExpanded(z);
    }

    public final void bindItem(SortViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // An empty sort order shows blank text instead of looking up a string resource through
        // `sortCodeFor`.
        holder.getBinding().sort.setText(this.sortOrder.length() == 0 ? "" : this.context.getString(SortOrder.Companion.sortCodeFor(this.sortOrder)));
        SortOptionAdapter adapter = this;
        holder.getBinding().allPlay.setOnClickListener(view -> onAllPlayClicked(adapter, view));
        View sortView = holder.getBinding().sort;
        Intrinsics.checkNotNullExpressionValue(sortView, "sort");
        // View visibility 0 is VISIBLE and 8 is GONE, so a hidden sort label takes no space.
        sortView.setVisibility(this.sortVisible ? 0 : 8);
        holder.getBinding().sort.setOnClickListener(view -> onSortClicked(adapter, view));
    }

    @Override
    public int getItemCount() {
        // The adapter holds either no rows or exactly one header row.
        return this.expanded ? 1 : 0;
    }

    public final void setExpanded(boolean show) {
        // Calls that do not change the state return without notifying, so the row is never
        // inserted or removed twice.
        if (this.expanded != show) {
            if (!show) {
                this.expanded = false;
                this.allPlayShown = false;
                notifyItemRemoved(0);
            } else {
                if (this.allPlayShown) {
                    return;
                }
                this.expanded = true;
                this.allPlayShown = true;
                notifyItemInserted(0);
            }
        }
    }

    public final void setSortOrder(String sort) {
        Intrinsics.checkNotNullParameter(sort, "sort");
        this.sortOrder = sort;
        SharedPrefs.put(this.context, "key_net_list_sort" + this.group, sort);
        // `bindItem` reads `sortOrder` when it binds, so a change made while collapsed still shows
        // once the row is inserted.
        notifyItemChanged(0);
    }

    public final void setSortVisible(boolean visible) {
        this.sortVisible = visible;
        notifyItemChanged(0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // `onCreateViewHolder` only ever returns `SortViewHolder`, so this cast holds.
        bindItem((SortViewHolder) holder, position);
    }

    @Override
    public SortViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        SortHeaderBinding binding = SortHeaderBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        Intrinsics.checkNotNullExpressionValue(binding, "inflate(...)");
        return new SortViewHolder(binding);
    }

    public final class SortViewHolder extends RecyclerView.ViewHolder {
        private final SortHeaderBinding binding;

        public SortViewHolder(SortHeaderBinding sortHeaderBinding) {
            super(sortHeaderBinding.getRoot());
            Intrinsics.checkNotNullParameter(sortHeaderBinding, "binding");
            this.binding = sortHeaderBinding;
        }

        public final SortHeaderBinding getBinding() {
            return this.binding;
        }
    }
}
