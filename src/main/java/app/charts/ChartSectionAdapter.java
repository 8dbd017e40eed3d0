/*
 * Lays out a vertical list of chart sections, giving each section a titled row with its own nested
 * horizontal list. `getItemViewType` turns a section's `SectionType` into a view type.
 * `onCreateViewHolder` maps that view type back to one of four holder classes, and each holder
 * builds a child adapter and layout manager once, handing it the listeners given to this adapter's
 * constructor. `bindSection` sets the title, submits the section's items to the child adapter and
 * pushes the current `playState`. `setPlayState` stores a new state and triggers a payload-only
 * rebind that updates just the child adapters' loading state.
 */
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

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import ui.binding.VisualizerModes;

public final class ChartSectionAdapter extends ListAdapter {
    /**
     * Marker payload for play-state refreshes. The three-argument `onBindViewHolder` looks for it
     * with `contains`, so duplicates from coalesced notifications still match.
     */
    private static final String PAYLOAD_LOADING = "PAYLOAD_LOADING";
    /**
     * Shared by every holder of this adapter, and set to `Idle(0L)` by the constructor. Holders
     * read it through `playStateOf` during a full bind; the payload path reads it directly.
     */
    private playback.PlayStateHolder.PlaybackStatus playState;
    /**
     * Unlike the other three listeners, the constructor does not null-check this one. Only
     * `HorizontalSectionHolder` passes it on to its child adapter.
     */
    private final Function4 sectionListener;
    public static final Companion companion = new Companion(null);
    private final Function2 moreClickListener;
    private final Function3 playClickListener;
    private final Function2 rankClickListener;

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    /**
     * Holder for NEW and RECOMMENDED sections. The view type is the section type's ordinal, so a
     * recycled holder only ever receives sections of the type it was built with, and the type
     * baked into its child adapter stays correct.
     */
    public final class GridSectionHolder extends RecyclerView.ViewHolder {
        private final VisualizerModes binding;
        private final MusicDetailAdapter2 adapter;

        public GridSectionHolder(VisualizerModes visualizerBinding, SectionType section) {
            super(visualizerBinding.getRoot());
            Intrinsics.checkNotNullParameter(visualizerBinding, "binding");
            Intrinsics.checkNotNullParameter(section, "section");
            this.binding = visualizerBinding;
            this.adapter = new MusicDetailAdapter2(ChartSectionAdapter.this.getMoreClickListener(), ChartSectionAdapter.this.getPlayClickListener(), true, false, section);
            // Span count 3 with orientation 0 (horizontal) gives three rows that scroll sideways.
            visualizerBinding.list.setLayoutManager(new GridLayoutManager(visualizerBinding.list.getContext(), 3, 0, false));
            visualizerBinding.list.setAdapter(this.adapter);
        }

        /**
         * Static, and takes the section captured at bind time. The item passed is the first item
         * of that section.
         */
        private static final void onTitleClicked(ChartSectionAdapter sectionAdapter, ChartSection section, GridSectionHolder holder, View view) {
            // Without this guard, `get(0)` would throw on a section with no items, so tapping an
            // empty section's title does nothing.
            if (section.getItems().isEmpty()) {
                return;
            }
            sectionAdapter.getRankClickListener().invoke(section.getItems().get(0), section.getType());
        }

        public final void bindSection(ChartSection chartSection) {
            Intrinsics.checkNotNullParameter(chartSection, "chartSection");
            this.binding.title.setText(chartSection.getTitle());
            View title = this.binding.title;
            ChartSectionAdapter sectionAdapter = ChartSectionAdapter.this;
            GridSectionHolder holder = this;
            // The listener is replaced on every bind so that it captures the section now shown,
            // not one from an earlier bind of this recycled holder.
            title.setOnClickListener(view -> onTitleClicked(sectionAdapter, chartSection, holder, view));
            this.adapter.submitList(chartSection.getItems());
            // The state is applied right after the new items, so a rebound row starts out matching
            // the adapter's current playback status.
            this.adapter.showLoading(playStateOf(ChartSectionAdapter.this));
        }

        public final MusicDetailAdapter2 getAdapter() {
            return this.adapter;
        }
    }

    /**
     * Fallback holder for any section type that `onCreateViewHolder` does not list. It uses a
     * single horizontal row, and it is the only holder that passes `sectionListener` to its child
     * adapter.
     */
    public final class HorizontalSectionHolder extends RecyclerView.ViewHolder {
        private final VisualizerModes binding;
        private final MusicDetailAdapter adapter;

        public HorizontalSectionHolder(VisualizerModes visualizerBinding, SectionType section) {
            super(visualizerBinding.getRoot());
            Intrinsics.checkNotNullParameter(visualizerBinding, "binding");
            Intrinsics.checkNotNullParameter(section, "section");
            this.binding = visualizerBinding;
            this.adapter = new MusicDetailAdapter(ChartSectionAdapter.this.getPlayClickListener(), ChartSectionAdapter.this.getSectionListener(), section);
            visualizerBinding.list.setLayoutManager(new LinearLayoutManager(visualizerBinding.getRoot().getContext(), 0, false));
            visualizerBinding.list.setAdapter(this.adapter);
        }

        public final void bindSection(ChartSection chartSection) {
            Intrinsics.checkNotNullParameter(chartSection, "chartSection");
            this.binding.title.setText(chartSection.getTitle());
            // This holder clears all four compound drawables on the title and sets no click
            // listener, unlike the grid and Pure Vibes holders, which leave the drawables and make
            // the title clickable.
            this.binding.title.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            this.adapter.submitList(chartSection.getItems());
            this.adapter.setLoadingState(playStateOf(ChartSectionAdapter.this));
        }

        public final MusicDetailAdapter getAdapter() {
            return this.adapter;
        }
    }

    /**
     * Same setup as `GridSectionHolder`, with a three-row horizontal grid, title clicks that hand
     * the first item to the rank listener, and `showLoading` for play state. It is kept as a
     * separate type for PURE_VIBES sections.
     */
    public final class PureVibesHolder extends RecyclerView.ViewHolder {
        private final VisualizerModes binding;
        private final MusicDetailAdapter2 adapter;

        public PureVibesHolder(VisualizerModes visualizerBinding, SectionType section) {
            super(visualizerBinding.getRoot());
            Intrinsics.checkNotNullParameter(visualizerBinding, "binding");
            Intrinsics.checkNotNullParameter(section, "section");
            this.binding = visualizerBinding;
            this.adapter = new MusicDetailAdapter2(ChartSectionAdapter.this.getMoreClickListener(), ChartSectionAdapter.this.getPlayClickListener(), true, false, section);
            visualizerBinding.list.setLayoutManager(new GridLayoutManager(visualizerBinding.list.getContext(), 3, 0, false));
            visualizerBinding.list.setAdapter(this.adapter);
        }

        private static final void onTitleClicked(ChartSectionAdapter sectionAdapter, ChartSection section, PureVibesHolder holder, View view) {
            if (section.getItems().isEmpty()) {
                return;
            }
            sectionAdapter.getRankClickListener().invoke(section.getItems().get(0), section.getType());
        }

        public final void bindSection(ChartSection chartSection) {
            Intrinsics.checkNotNullParameter(chartSection, "chartSection");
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

    /**
     * Holder for RANKINGS sections. Its child adapter receives the rank listener directly, so taps
     * on individual items can report a ranking.
     */
    public final class RankingsHolder extends RecyclerView.ViewHolder {
        private final VisualizerModes binding;
        private final RankingAdapter adapter;

        public RankingsHolder(VisualizerModes visualizerBinding, SectionType section) {
            super(visualizerBinding.getRoot());
            Intrinsics.checkNotNullParameter(visualizerBinding, "binding");
            Intrinsics.checkNotNullParameter(section, "section");
            this.binding = visualizerBinding;
            this.adapter = new RankingAdapter(section, ChartSectionAdapter.this.getPlayClickListener(), ChartSectionAdapter.this.getRankClickListener());
            // A span count of 1 with horizontal orientation lays out a single row, much like a
            // horizontal `LinearLayoutManager`.
            visualizerBinding.list.setLayoutManager(new GridLayoutManager(visualizerBinding.list.getContext(), 1, 0, false));
            visualizerBinding.list.setAdapter(this.adapter);
        }

        public final void bindSection(ChartSection section) {
            Intrinsics.checkNotNullParameter(section, "section");
            this.binding.title.setText(section.getTitle());
            this.binding.title.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            this.adapter.submitList(section.getItems());
            // The section type is passed again on every bind, on top of the type given at
            // construction.
            this.adapter.updateSection(section.getType());
            this.adapter.onLoadingStateChanged(playStateOf(ChartSectionAdapter.this));
        }

        public final RankingAdapter getAdapter() {
            return this.adapter;
        }
    }

    /**
     * areContentsTheSame compares whole sections; areItemsTheSame only their titles.
     */
    public static final class SectionDiffCallback extends DiffUtil.ItemCallback {
        @Override
        public boolean areContentsTheSame(Object oldItem, Object newItem) {
            return isSameSection((ChartSection) oldItem, (ChartSection) newItem);
        }

        @Override
        public boolean areItemsTheSame(Object oldItem, Object newItem) {
            // Titles serve as each row's identity, so two sections with the same title count as
            // the same item. A changed item list under an unchanged title is then caught by
            // `areContentsTheSame` and rebinds the row in place.
            return hasSameTitle((ChartSection) oldItem, (ChartSection) newItem);
        }

        public boolean hasSameTitle(ChartSection a, ChartSection b) {
            Intrinsics.checkNotNullParameter(a, "a");
            Intrinsics.checkNotNullParameter(b, "b");
            return Intrinsics.areEqual(a.getTitle(), b.getTitle());
        }

        public boolean isSameSection(ChartSection a, ChartSection b) {
            Intrinsics.checkNotNullParameter(a, "a");
            Intrinsics.checkNotNullParameter(b, "b");
            // Relies on `ChartSection.equals`, so only a difference that equality sees causes a
            // rebind.
            return Intrinsics.areEqual(a, b);
        }
    }

    /**
     * All listeners are stored as given and reach the holders only through their getters when a
     * holder is created.
     */
    public ChartSectionAdapter(Function2 moreClick, Function3 playClick, Function2 rankClick, Function4 sectionListener) {
        super(new SectionDiffCallback());
        Intrinsics.checkNotNullParameter(moreClick, "moreClick");
        Intrinsics.checkNotNullParameter(playClick, "playClick");
        Intrinsics.checkNotNullParameter(rankClick, "rankClick");
        this.moreClickListener = moreClick;
        this.playClickListener = playClick;
        this.rankClickListener = rankClick;
        this.sectionListener = sectionListener;
        this.playState = new playback.PlayStateHolder.PlaybackStatus.Idle(0L);
    }

    /**
     * Static accessor that the inner holders use to read `playState` at bind time.
     */
    public static final playback.PlayStateHolder.PlaybackStatus playStateOf(ChartSectionAdapter adapter) {
        return adapter.playState;
    }

    public final Function4 getSectionListener() {
        return this.sectionListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The enum ordinal is the view type, and `onCreateViewHolder` reverses it with
        // `getEntries().get(viewType)`. For example, a NEW section yields `NEW.ordinal()`, which
        // maps back to NEW and a `GridSectionHolder`.
        return ((ChartSection) getItem(position)).getType().ordinal();
    }

    public final Function2 getMoreClickListener() {
        return this.moreClickListener;
    }

    public final Function3 getPlayClickListener() {
        return this.playClickListener;
    }

    public final Function2 getRankClickListener() {
        return this.rankClickListener;
    }

    public final void setPlayState(playback.PlayStateHolder.PlaybackStatus sate) {
        Intrinsics.checkNotNullParameter(sate, "sate");
        this.playState = sate;
        // Covers every current row with the payload. With five sections this is
        // `notifyItemRangeChanged(0, 5, PAYLOAD_LOADING)`; with an empty list the count is 0 and
        // no row is touched.
        notifyItemRangeChanged(0, getCurrentList().size(), PAYLOAD_LOADING);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        ChartSection chartSection = (ChartSection) getItem(position);
        // The holder class was fixed by the item's type in `onCreateViewHolder`. `checkNotNull`
        // throws if `getItem` returned null, and a holder of any other class binds nothing.
        if (holder instanceof HorizontalSectionHolder) {
            HorizontalSectionHolder horizontalSectionHolder = (HorizontalSectionHolder) holder;
            Intrinsics.checkNotNull(chartSection);
            horizontalSectionHolder.bindSection(chartSection);
        } else if (holder instanceof GridSectionHolder) {
            GridSectionHolder gridSectionHolder = (GridSectionHolder) holder;
            Intrinsics.checkNotNull(chartSection);
            gridSectionHolder.bindSection(chartSection);
        } else if (holder instanceof PureVibesHolder) {
            PureVibesHolder pureVibesHolder = (PureVibesHolder) holder;
            Intrinsics.checkNotNull(chartSection);
            pureVibesHolder.bindSection(chartSection);
        } else if (holder instanceof RankingsHolder) {
            RankingsHolder rankingsHolder = (RankingsHolder) holder;
            Intrinsics.checkNotNull(chartSection);
            rankingsHolder.bindSection(chartSection);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        SectionType sectionType = SectionType.getEntries().get(viewType);
        VisualizerModes inflate = VisualizerModes.inflate(inflater, parent, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(...)");
        // NEW and RECOMMENDED share `GridSectionHolder`, and every type missing from this switch
        // gets `HorizontalSectionHolder`.
        switch (sectionType) {
            case RANKINGS:
                return new RankingsHolder(inflate, sectionType);
            case NEW:
                return new GridSectionHolder(inflate, sectionType);
            case RECOMMENDED:
                return new GridSectionHolder(inflate, sectionType);
            case PURE_VIBES:
                return new PureVibesHolder(inflate, sectionType);
            default:
                return new HorizontalSectionHolder(inflate, sectionType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Intrinsics.checkNotNullParameter(payloads, "payloads");
        // No payload means a full bind. A non-empty payload list without the marker leaves the row
        // as it was.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else if (payloads.contains(PAYLOAD_LOADING)) {
            // Only the child adapter's loading state is updated here. The section's items are not
            // resubmitted and the title is not reset.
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
