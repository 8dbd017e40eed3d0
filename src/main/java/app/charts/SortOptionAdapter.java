package app.charts;

import music.catalog.SortOrder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import nb.p_2;

import ui.binding.SortHeaderBinding;

/**
 * A single header row with all-play and sort controls. It counts as one item only while expanded.
 */
public final class SortOptionAdapter extends RecyclerView.Adapter {
    private boolean allPlayShown;
    private final mb.a_2 allPlayListener;
    private boolean expanded;
    private final Context context;
    private final String group;
    private boolean sortVisible;
    private final mb.a_2 sortListener;
    private String sortOrder;

    public SortOptionAdapter(Context context, String group, mb.a_2 allPlay, mb.a_2 sort) {
        p_2.g(context, "context");
        p_2.g(group, "group");
        p_2.g(allPlay, "allPlay");
        p_2.g(sort, "sort");
        this.context = context;
        this.group = group;
        this.allPlayListener = allPlay;
        this.sortListener = sort;
        // The sort order is stored per group under "key_net_list_sort" plus the group name. If
        // nothing is stored, it falls back to that group's default.
        this.sortOrder = com.fenvaro.music.base.net.utils.PrefsUtils.INSTANCE.getString(context, "key_net_list_sort" + group, SortOrder.Companion.defaultSort(group));
    }

    private static final void onAllPlayClicked(SortOptionAdapter adapter, View view) {
        adapter.allPlayListener.b();
    }

    private static final void onSortClicked(SortOptionAdapter adapter, View view) {
        adapter.sortListener.b();
    }

    /**
     * Bit 0 of the mask means the argument was omitted, so this call expands by default.
     */
    public static void setExpanded$default(SortOptionAdapter sortOptionsAdapter, boolean z, int i, Object obj) {
        if ((i & 1) != 0) {
            z = true;
        }
        sortOptionsAdapter.setExpanded(z);
    }

    public final void bindItem(SortViewHolder holder, int position) {
        p_2.g(holder, "holder");
        // An empty sort order shows blank text instead of looking up a title resource.
        holder.getBinding().sort.setText(this.sortOrder.length() == 0 ? "" : this.context.getString(SortOrder.Companion.titleRes(this.sortOrder)));
        SortOptionAdapter adapter = this;
        holder.getBinding().allPlay.setOnClickListener(view -> onAllPlayClicked(adapter, view));
        View sortView = holder.getBinding().sort;
        p_2.f(sortView, "sort");
        // VISIBLE when sortVisible is set, otherwise GONE so the view takes no space.
        sortView.setVisibility(this.sortVisible ? 0 : 8);
        holder.getBinding().sort.setOnClickListener(view -> onSortClicked(adapter, view));
    }

    @Override
    public int getItemCount() {
        return this.expanded ? 1 : 0;
    }

    public final void setExpanded(boolean show) {
        // Calls that repeat the current state do nothing. allPlayShown changes together with
        // expanded and also stops a second show.
        if (this.expanded != show) {
            if (!show) {
                this.expanded = false;
                this.allPlayShown = false;
                v(0);
            } else {
                if (this.allPlayShown) {
                    return;
                }
                this.expanded = true;
                this.allPlayShown = true;
                p(0);
            }
        }
    }

    public final void setSortOrder(String sort) {
        p_2.g(sort, "sort");
        this.sortOrder = sort;
        // Writes to the same key the constructor reads, so the choice carries over to a new
        // adapter.
        com.fenvaro.music.base.net.utils.PrefsUtils.INSTANCE.putString(this.context, "key_net_list_sort" + this.group, sort);
        n(0);
    }

    public final void setSortVisible(boolean visible) {
        this.sortVisible = visible;
        n(0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SortViewHolder) holder, position);
    }

    @Override
    public SortViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        p_2.g(parent, "parent");
        SortHeaderBinding binding = SortHeaderBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        p_2.f(binding, "inflate(...)");
        return new SortViewHolder(binding);
    }

    public final class SortViewHolder extends RecyclerView.ViewHolder {
        private final SortHeaderBinding binding;

        public SortViewHolder(SortHeaderBinding sortHeaderBinding) {
            super(sortHeaderBinding.getRoot());
            p_2.g(sortHeaderBinding, "binding");
            this.binding = sortHeaderBinding;
        }

        public final SortHeaderBinding getBinding() {
            return this.binding;
        }
    }
}
