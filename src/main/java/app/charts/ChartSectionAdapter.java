package app.charts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.music.base.net.entity.ChartSection;
import com.fenvaro.music.base.net.entity.SectionType;

import java.util.List;

import mb.p_2;

import nb.h_2;

import ui.binding.VisualizerModes;

/**
 * The outer list of chart sections. Each row hosts its own inner list, whose loading indicator
 * follows the shared play state.
 */
public final class ChartSectionAdapter extends ListAdapter {
    /**
     * Payload used by setPlayState. Holders bound with it update only the inner loading state and
     * do not resubmit their lists.
     */
    private static final String PAYLOAD_LOADING = "PAYLOAD_LOADING";
    private player.PlayStateHolder.PlaybackStatus playState;
    private final mb.r_2 sectionListener;
    public static final Companion companion = new Companion(null);
    private final p_2 moreClickListener;
    private final mb.q_2 playClickListener;
    private final p_2 rankClickListener;

    public static final class Companion {
        public Companion(h_2 marker) {
            this();
        }

        private Companion() {
        }
    }

    public final class GridSectionHolder extends RecyclerView.ViewHolder {
        private final VisualizerModes binding;
        private final MusicDetailAdapter2 adapter;

        public GridSectionHolder(VisualizerModes visualizerBinding, SectionType section) {
            super(visualizerBinding.getRoot());
            nb.p_2.g(visualizerBinding, "binding");
            nb.p_2.g(section, "section");
            this.binding = visualizerBinding;
            this.adapter = new MusicDetailAdapter2(ChartSectionAdapter.this.getMoreClickListener(), ChartSectionAdapter.this.getPlayClickListener(), false, false, section, 12, null);
            // Three spans laid out horizontally (orientation 0), so items fill three rows that
            // scroll sideways.
            visualizerBinding.list.setLayoutManager(new GridLayoutManager(visualizerBinding.list.getContext(), 3, 0, false));
            visualizerBinding.list.setAdapter(this.adapter);
        }

        /**
         * Static, and takes the section captured at bind time. The item index comes from
         * holder.t().
         */
        private static final void onTitleClicked(ChartSectionAdapter sectionAdapter, ChartSection section, GridSectionHolder holder, View view) {
            sectionAdapter.getRankClickListener().F(section.getItems().get(holder.t()), section.getType());
        }

        public final void bindSection(ChartSection chartSection) {
            nb.p_2.g(chartSection, "chartSection");
            this.binding.title.setText(chartSection.getTitle());
            View title = this.binding.title;
            ChartSectionAdapter sectionAdapter = ChartSectionAdapter.this;
            GridSectionHolder holder = this;
            // Replaced on every bind so that a click refers to the section now shown, not one from
            // an earlier use of this holder.
            title.setOnClickListener(view -> onTitleClicked(sectionAdapter, chartSection, holder, view));
            this.adapter.submitList(chartSection.getItems());
            // Full binds also apply the current play state, so holders bound after a setPlayState
            // still show it.
            this.adapter.showLoading(playStateOf(ChartSectionAdapter.this));
        }

        public final MusicDetailAdapter2 getAdapter() {
            return this.adapter;
        }
    }

    public final class HorizontalSectionHolder extends RecyclerView.ViewHolder {
        private final VisualizerModes binding;
        private final MusicDetailAdapter adapter;

        public HorizontalSectionHolder(VisualizerModes visualizerBinding, SectionType section) {
            super(visualizerBinding.getRoot());
            nb.p_2.g(visualizerBinding, "binding");
            nb.p_2.g(section, "section");
            this.binding = visualizerBinding;
            this.adapter = new MusicDetailAdapter(ChartSectionAdapter.this.getPlayClickListener(), ChartSectionAdapter.this.getSectionListener(), section);
            // Orientation 0 makes this a single horizontal row.
            visualizerBinding.list.setLayoutManager(new LinearLayoutManager(visualizerBinding.getRoot().getContext(), 0, false));
            visualizerBinding.list.setAdapter(this.adapter);
        }

        public final void bindSection(ChartSection chartSection) {
            nb.p_2.g(chartSection, "chartSection");
            this.binding.title.setText(chartSection.getTitle());
            // Removes any start, top, end and bottom drawables from the title.
            this.binding.title.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            this.adapter.submitList(chartSection.getItems());
            this.adapter.setLoadingState(playStateOf(ChartSectionAdapter.this));
        }

        public final MusicDetailAdapter getAdapter() {
            return this.adapter;
        }
    }

    public final class PureVibesHolder extends RecyclerView.ViewHolder {
        private final VisualizerModes binding;
        private final MusicDetailAdapter2 adapter;

        public PureVibesHolder(VisualizerModes visualizerBinding, SectionType section) {
            super(visualizerBinding.getRoot());
            nb.p_2.g(visualizerBinding, "binding");
            nb.p_2.g(section, "section");
            this.binding = visualizerBinding;
            this.adapter = new MusicDetailAdapter2(ChartSectionAdapter.this.getMoreClickListener(), ChartSectionAdapter.this.getPlayClickListener(), false, false, section, 12, null);
            visualizerBinding.list.setLayoutManager(new GridLayoutManager(visualizerBinding.list.getContext(), 3, 0, false));
            visualizerBinding.list.setAdapter(this.adapter);
        }

        private static final void onTitleClicked(ChartSectionAdapter sectionAdapter, ChartSection section, PureVibesHolder holder, View view) {
            sectionAdapter.getRankClickListener().F(section.getItems().get(holder.t()), section.getType());
        }

        public final void bindSection(ChartSection chartSection) {
            nb.p_2.g(chartSection, "chartSection");
            this.binding.title.setText(chartSection.getTitle());
            View title = this.binding.title;
            ChartSectionAdapter sectionAdapter = ChartSectionAdapter.this;
            PureVibesHolder holder = this;
            title.setOnClickListener(view -> onTitleClicked(sectionAdapter, chartSection, holder, view));
            this.adapter.submitList(chartSection.getItems());
            this.adapter.showLoading(playStateOf(ChartSectionAdapter.this));
        }

        public final MusicDetailAdapter2 getAdapter() {
            return this.adapter;
        }
    }

    public final class RankingsHolder extends RecyclerView.ViewHolder {
        private final VisualizerModes binding;
        private final RankingAdapter adapter;

        public RankingsHolder(VisualizerModes visualizerBinding, SectionType section) {
            super(visualizerBinding.getRoot());
            nb.p_2.g(visualizerBinding, "binding");
            nb.p_2.g(section, "section");
            this.binding = visualizerBinding;
            this.adapter = new RankingAdapter(section, ChartSectionAdapter.this.getPlayClickListener(), ChartSectionAdapter.this.getRankClickListener());
            // One span laid out horizontally: a single sideways row, built with GridLayoutManager.
            visualizerBinding.list.setLayoutManager(new GridLayoutManager(visualizerBinding.list.getContext(), 1, 0, false));
            visualizerBinding.list.setAdapter(this.adapter);
        }

        public final void bindSection(ChartSection section) {
            nb.p_2.g(section, "section");
            this.binding.title.setText(section.getTitle());
            this.binding.title.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            this.adapter.submitList(section.getItems());
            this.adapter.setSectionType(section.getType());
            this.adapter.onLoadingStateChanged(playStateOf(ChartSectionAdapter.this));
        }

        public final RankingAdapter getAdapter() {
            return this.adapter;
        }
    }

    /**
     * a passes whole sections to the comparison; b passes only their titles.
     */
    public static final class SectionDiffCallback extends DiffUtil.ItemCallback {
        @Override
        public boolean a(Object oldItem, Object newItem) {
            return isSameSection((ChartSection) oldItem, (ChartSection) newItem);
        }

        @Override
        public boolean b(Object oldItem, Object newItem) {
            return hasSameTitle((ChartSection) oldItem, (ChartSection) newItem);
        }

        public boolean hasSameTitle(ChartSection a, ChartSection b) {
            nb.p_2.g(a, "a");
            nb.p_2.g(b, "b");
            return nb.p_2.b(a.getTitle(), b.getTitle());
        }

        public boolean isSameSection(ChartSection a, ChartSection b) {
            nb.p_2.g(a, "a");
            nb.p_2.g(b, "b");
            return nb.p_2.b(a, b);
        }
    }

    /**
     * sectionListener is stored without the check the other three listeners get.
     */
    public ChartSectionAdapter(p_2 moreClick, mb.q_2 playClick, p_2 rankClick, mb.r_2 sectionListener) {
        super(new SectionDiffCallback());
        nb.p_2.g(moreClick, "moreClick");
        nb.p_2.g(playClick, "playClick");
        nb.p_2.g(rankClick, "rankClick");
        this.moreClickListener = moreClick;
        this.playClickListener = playClick;
        this.rankClickListener = rankClick;
        this.sectionListener = sectionListener;
        // Starts idle so that sections bound before the first setPlayState still have a state to
        // show.
        this.playState = new player.PlayStateHolder.PlaybackStatus.Idle(0L, 1, null);
    }

    /**
     * Static accessor the inner holders use to read the current play state.
     */
    public static final player.PlayStateHolder.PlaybackStatus playStateOf(ChartSectionAdapter adapter) {
        return adapter.playState;
    }

    public final mb.r_2 getSectionListener() {
        return this.sectionListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the SectionType ordinal. onCreateViewHolder maps it back through
        // getEntries(), so both depend on the enum order.
        return ((ChartSection) getItem(position)).getType().ordinal();
    }

    public final p_2 getMoreClickListener() {
        return this.moreClickListener;
    }

    public final mb.q_2 getPlayClickListener() {
        return this.playClickListener;
    }

    public final p_2 getRankClickListener() {
        return this.rankClickListener;
    }

    public final void setPlayState(player.PlayStateHolder.PlaybackStatus sate) {
        nb.p_2.g(sate, "sate");
        this.playState = sate;
        // Covers every current row. With an empty list the range is zero and nothing rebinds.
        notifyItemRangeChanged(0, getCurrentList().size(), PAYLOAD_LOADING);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        nb.p_2.g(holder, "holder");
        ChartSection chartSection = (ChartSection) getItem(position);
        if (holder instanceof HorizontalSectionHolder) {
            HorizontalSectionHolder horizontalSectionHolder = (HorizontalSectionHolder) holder;
            nb.p_2.d(chartSection);
            horizontalSectionHolder.bindSection(chartSection);
        } else if (holder instanceof GridSectionHolder) {
            GridSectionHolder gridSectionHolder = (GridSectionHolder) holder;
            nb.p_2.d(chartSection);
            gridSectionHolder.bindSection(chartSection);
        } else if (holder instanceof PureVibesHolder) {
            PureVibesHolder pureVibesHolder = (PureVibesHolder) holder;
            nb.p_2.d(chartSection);
            pureVibesHolder.bindSection(chartSection);
        } else if (holder instanceof RankingsHolder) {
            RankingsHolder rankingsHolder = (RankingsHolder) holder;
            nb.p_2.d(chartSection);
            rankingsHolder.bindSection(chartSection);
        }
    }

    /**
     * Every section type uses one layout. The holder class chooses the inner layout manager and
     * adapter.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        nb.p_2.g(parent, "parent");
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        SectionType sectionType = SectionType.getEntries().get(viewType);
        VisualizerModes inflate = VisualizerModes.inflate(inflater, parent, false);
        nb.p_2.f(inflate, "inflate(...)");
        switch (sectionType) {
            case RANKINGS:
                return new RankingsHolder(inflate, sectionType);
            // NEW and RECOMMENDED share the grid holder. They are still pooled apart because their
            // view types differ.
            case NEW:
                return new GridSectionHolder(inflate, sectionType);
            case RECOMMENDED:
                return new GridSectionHolder(inflate, sectionType);
            case PURE_VIBES:
                return new PureVibesHolder(inflate, sectionType);
            // Any other section type gets the horizontal row.
            default:
                return new HorizontalSectionHolder(inflate, sectionType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        nb.p_2.g(holder, "holder");
        nb.p_2.g(payloads, "payloads");
        // With no payload, the title, items and state are all bound again.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else if (payloads.contains(PAYLOAD_LOADING)) {
            if (holder instanceof RankingsHolder) {
                ((RankingsHolder) holder).getAdapter().onLoadingStateChanged(this.playState);
            } else if (holder instanceof GridSectionHolder) {
                ((GridSectionHolder) holder).getAdapter().showLoading(this.playState);
            } else if (holder instanceof PureVibesHolder) {
                ((PureVibesHolder) holder).getAdapter().showLoading(this.playState);
            } else if (holder instanceof HorizontalSectionHolder) {
                ((HorizontalSectionHolder) holder).getAdapter().setLoadingState(this.playState);
            }
        }
    }
}
