/*
 * Shows a song list for one explore section, with a collapsing header, a sort picker and play
 * actions. onViewCreated calls readArguments, bindViews, setupListeners and then applyInsets.
 * readArguments fills the fields, restores the saved sort order and starts the first load.
 * bindViews builds the sort header and song adapters, and the collectors in setupListeners need
 * those adapters to exist already. The group "Charts" uses the rlNomal header, and every other
 * group uses rlArtist. That same test decides which views get the cover tint and which header
 * fades on scroll. A new sort order goes to the view model and to the header adapter.
 */
package com.fenvaro.music.base.net.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import app.charts.MusicDetailAdapter2
import app.charts.SortOptionAdapter
import app.bottomsheet.GroupSortSheet
import app.bottomsheet.SongOptionsSheet
import app.explore.ExploreViewModel
import playback.PlayStateHolder
import app.mediasession.PlayerController
import com.fenvaro.music.base.net.entity.MusicItem
import com.fenvaro.music.base.net.entity.SectionType
import com.fenvaro.music.base.net.entity.toExploreGroup
import app.musicplayer.support.SharedPrefs
import com.google.android.material.appbar.AppBarLayout
import kotlinx.coroutines.launch
import music.catalog.MusicTag
import music.catalog.SortOrder
import ui.binding.FragmentMusicDetailBinding
import image.CoverImageLoader
import app.explore.DateFormatter
import res.ResourceColors
import playback.MenuIcons
import playback.SheetStyles
import kx.music.equalizer.player.pro.R
import kotlin.math.abs

class MusicDetailFragment : Fragment() {

    companion object {
        /**
         * Puts the arguments under the keys "section", "type" and "detail", and readArguments
         * reads the same keys, so a rename must change both places. item may be null.
         */
        fun newInstance(
            item: MusicItem.Detail?,
            section: SectionType,
            type: String
        ): MusicDetailFragment {
            val bundle = Bundle()
            val fragment = MusicDetailFragment()
            bundle.putParcelable("section", section)
            bundle.putString("type", type)
            bundle.putParcelable("detail", item)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * viewModels() scopes this view model to this fragment, so it outlives configuration changes
     * but is not shared with the activity.
     */
    private val viewModel: ExploreViewModel by viewModels()

    private lateinit var binding: FragmentMusicDetailBinding
    private lateinit var headerAdapter: SortOptionAdapter
    private lateinit var songListAdapter: MusicDetailAdapter2

    private var detail: MusicItem.Detail? = null
    /**
     * This is lateinit, so any method that reads section before readArguments has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var section: SectionType
    private var type = ""
    private var exploreGroup = ""
    /**
     * Holds the current sort query value. applySortOrder replaces it, and the retry and onResume
     * reloads reuse it.
     */
    private var sortOrder = ""

    private fun readArguments() {
        // A missing section falls back to SectionType.NONE, and a missing type falls back to an
        // empty string.
        section = arguments?.getParcelable("section") ?: SectionType.NONE
        type = arguments?.getString("type") ?: ""
        detail = arguments?.getParcelable("detail")
        exploreGroup = section.toExploreGroup()
        // The saved order is stored per group because the key ends with exploreGroup, so the group
        // "Charts" reads "key_net_list_sortCharts". The stored value must be a String or the cast
        // throws.
        sortOrder = SharedPrefs.get(
            requireContext(),
            "key_net_list_sort$exploreGroup",
            SortOrder.defaultSortFor(exploreGroup)
        ) as String
        // Starts the first load before bindViews has created the adapters; the result reaches them
        // through the uiState collector launched later in setupListeners.
        viewModel.loadSection(type, exploreGroup, sortOrder = sortOrder)
    }

    /**
     * Called only for a non-empty Success state, and it does work only for "Charts". The cover URL
     * comes from the detail argument, not from the loaded list, and the callback's color tints the
     * header.
     */
    private fun loadCoverColor(state: ExploreViewModel.UiState.Success) {
        (state.list[0] as MusicItem.Detail).cover_art

        val isAlbumOrPlaylist = exploreGroup == "Charts"
        if (isAlbumOrPlaylist) {
            context?.let {
                val coverUrl = detail?.cover_art.orEmpty()
                CoverImageLoader.load(it, coverUrl, binding.detailIcon) { color ->
                    tintHeaderBackground(it, color)
                }
            }
        }
    }

    /**
     * A null color falls back to ResourceColors.DEFAULT_BACKGROUND for both headerBg and coverBg.
     */
    private fun tintHeaderBackground(context: Context, color: Int?) {
        binding.headerBg.setBackgroundColor(
            color ?: context.resources.getColor(ResourceColors.DEFAULT_BACKGROUND)
        )
        binding.coverBg.setBackgroundColor(
            color ?: context.resources.getColor(ResourceColors.DEFAULT_BACKGROUND)
        )
    }

    private fun applyInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.topInsetView) { v, insets -> applyTopInset(v, insets) }
        ViewCompat.setOnApplyWindowInsetsListener(binding.bottomInsetView) { v, insets -> applyBottomInset(v, insets) }
        activity?.run {
            // Sets the navigation bar color once for the whole host activity window.
            window.navigationBarColor = resources.getColor(ResourceColors.NAVIGATION_BAR)
        }
    }

    /**
     * Sets the top spacer's height to the system-bar top inset and returns the insets unchanged,
     * so the views after it still receive them.
     */
    private fun applyTopInset(v: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        val statusInset = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
        updateHeightParams(v, statusInset.top)
        return windowInsets
    }

    /**
     * Pads the bottom view by the system-bar bottom inset and returns CONSUMED, so the views below
     * it do not apply the same inset again.
     */
    private fun applyBottomInset(v: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        val navigationInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.setPadding(0, 0, 0, navigationInsets.bottom)
        return WindowInsetsCompat.CONSUMED
    }

    private fun bindViews() {
        val isAlbumOrPlaylist = exploreGroup == "Charts"
        // For "Charts", the title block and rlNomal header show. Other groups hide them, show
        // rlArtist, and tint the app bar, info and cover backgrounds from the loaded cover.
        if (isAlbumOrPlaylist) {
            binding.rlNomal.visibility = View.VISIBLE
            binding.rlArtist.visibility = View.GONE
            binding.detailTitle.visibility = View.VISIBLE
            binding.detailSubTitle.visibility = View.VISIBLE
        } else {
            binding.detailTitle.visibility = View.GONE
            binding.detailSubTitle.visibility = View.GONE
            binding.rlNomal.visibility = View.GONE
            binding.rlArtist.visibility = View.VISIBLE
            context?.let {
                val coverUrl = detail?.cover_art.orEmpty()
                CoverImageLoader.load(it, coverUrl, binding.playlistArtistIcon) { color ->
                    tintCoverViews(it, color)
                }
            }
            binding.llArtistInfo.visibility = View.GONE
            binding.tvPlaylistDes.visibility = View.INVISIBLE
        }

        // The toolbar and the large title show the same label, resolved from exploreGroup and
        // type.
        val title = context?.getString(MusicTag.labelResFor(exploreGroup, type)).orEmpty()
        binding.toolbarTitle.text = title
        binding.detailTitle.text = title
        // The subtitle shows the current time formatted by DateFormatter, not a value from the
        // loaded data.
        val value = System.currentTimeMillis()
        binding.detailSubTitle.text = DateFormatter.format(value)

        val showIndex = viewModel.isRecommendedSection(section)
        // The first callback receives a song position and list and opens the options sheet. The
        // second starts playback from the tapped song.
        songListAdapter = MusicDetailAdapter2(
            { songPosition, list ->
                showSongOptions(songPosition, list)
            },
            { position, detail, listType ->
                playFromSelection(position, detail, listType)
            },
            false,
            showIndex,
            section
        )

        binding.songsRecycler.layoutManager = LinearLayoutManager(context)
        val headerCtx = requireContext()
        headerAdapter = SortOptionAdapter(
            headerCtx,
            exploreGroup,
            { playAll() },
            { showSortPicker() }
        )
        // ConcatAdapter places the sort and play-all header above the songs in one list.
        binding.songsRecycler.adapter =
            ConcatAdapter(headerAdapter, songListAdapter)
        binding.titleText.text = detail?.title
        binding.authorText.text = detail?.author_name
        binding.tvPlaylistDes.text = detail?.descriptions
    }

    /**
     * Used for groups other than "Charts". A null color falls back to DEFAULT_BACKGROUND on all
     * four views.
     */
    private fun tintCoverViews(context: Context, color: Int?) {
        binding.appBar.setBackgroundColor(
            color ?: context.resources.getColor(ResourceColors.DEFAULT_BACKGROUND)
        )
        binding.bottomInsetView.setBackgroundColor(
            color ?: context.resources.getColor(ResourceColors.DEFAULT_BACKGROUND)
        )
        binding.infoBg.setBackgroundColor(
            color ?: context.resources.getColor(ResourceColors.DEFAULT_BACKGROUND)
        )
        binding.coverBg.setBackgroundColor(
            color ?: context.resources.getColor(ResourceColors.DEFAULT_BACKGROUND)
        )
    }

    /**
     * Assumes the view already has layout params; a null value would throw here.
     */
    private fun updateHeightParams(view: View, height: Int) {
        var layoutParams = view.layoutParams
        layoutParams.height = height
        view.layoutParams = layoutParams
    }

    /**
     * selectedSection and listType are ignored. The whole current list plays from clickedIndex,
     * tagged with the fragment's type.
     */
    private fun playFromSelection(
        clickedIndex: Int,
        selectedSection: SectionType,
        listType: String
    ) {
        val currentList = songListAdapter.currentList
        playSongs(currentList, clickedIndex, type)
    }

    private fun playSongs(songs: List<MusicItem.Detail>, startIndex: Int, typeName: String) {
        context?.let { PlayStateHolder.playList(it, songs, startIndex, typeName) }
    }

    /**
     * Plays everything in the adapter's current list from index 0.
     */
    private fun playAll() {
        context?.let { PlayStateHolder.playList(it, songListAdapter.currentList, 0, type) }
    }

    /**
     * Each sort option's queryValue is mapped to a string resource for the sheet labels, and the
     * selection comes back through applySortOrder.
     */
    private fun showSortPicker() {
        val sheet = GroupSortSheet(requireActivity(), exploreGroup) { value ->
            applySortOrder(value)
        }
        sheet.setStyle(SheetStyles.DEFAULT)
        val options = SortOrder.optionsFor(exploreGroup).map { getString(SortOrder.fromQueryValue(it.queryValue)) }
        sheet.setOptions(options.toTypedArray())
        sheet.show()
    }

    /**
     * Storing the order in the field first means later retry and onResume reloads use it, and the
     * header then shows the new selection.
     */
    private fun applySortOrder(sortOrder: String) {
        this.sortOrder = sortOrder
        viewModel.reloadSection(type, exploreGroup, sortOrder)
        headerAdapter.setSortOrder(sortOrder)
    }

    private fun showSongOptions(songPosition: Int, songs: List<MusicItem.Detail>) {
        // The five menu icons are paired by position with the strings from R.array.song_options.
        val sheet = SongOptionsSheet(requireActivity(), 0).apply {
            setStyle(SheetStyles.DEFAULT)

            setOptions(
                this@MusicDetailFragment.resources.getStringArray(R.array.song_options),
                arrayOf(
                    MenuIcons.FIRST,
                    MenuIcons.SECOND,
                    MenuIcons.THIRD,
                    MenuIcons.FOURTH,
                    MenuIcons.FIFTH
                )
            )
            bindSongs(songPosition, songs)
        }

        sheet.show()
    }

    private fun setupListeners() {
        binding.errorLayout.retryButton.setOnClickListener {
            onRefreshClick(it)
        }
        binding.backButton.setOnClickListener {
            onBackClick(it)
        }
        binding.appBar.addOnOffsetChangedListener(
            AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                onOffsetChanged(appBarLayout, verticalOffset)
            }
        )

        // This collector runs on the view lifecycle scope, so it stops when the view is destroyed.
        // Only Error changes visibility, and it makes the list visible; every status is passed to
        // the adapter.
        viewLifecycleOwner.lifecycleScope.launch {
            PlayStateHolder.statusFlow().collect { status ->
                when (status) {
                    is PlayStateHolder.PlaybackStatus.Idle,
                    is PlayStateHolder.PlaybackStatus.Loading,
                    is PlayStateHolder.PlaybackStatus.Success -> Unit
                    is PlayStateHolder.PlaybackStatus.Error -> {
                        binding.songsRecycler.visibility = View.VISIBLE
                    }
                    else -> Unit
                }
                songListAdapter.showLoading(status)
            }
        }

        // Sends the controller's current song and playing flag to PlayStateHolder after the status
        // collector has been launched.
        PlayStateHolder.update(PlayerController.getCurrentSong(), PlayerController.isPlaying())

        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.uiState.collect { uiState ->
                when (uiState) {
                    is ExploreViewModel.UiState.Loading -> {
                        // INVISIBLE keeps the list's space in the layout while the shimmer
                        // placeholder runs.
                        binding.loadingLayout.root.visibility = View.VISIBLE
                        binding.loadingLayout.shimmer.startShimmer()
                        binding.songsRecycler.visibility = View.INVISIBLE
                        binding.errorLayout.root.visibility = View.GONE
                    }
                    is ExploreViewModel.UiState.Success -> {
                        // The list is submitted even when it is empty, but header expansion, sort
                        // visibility and cover tint are applied only for a non-empty list.
                        songListAdapter.submitList(uiState.list)
                        if (uiState.list.isNotEmpty()) {
                            headerAdapter.setExpanded(true)
                            headerAdapter.setSortVisible(viewModel.hasExploreGroup(section))
                            loadCoverColor(uiState)
                        }

                        binding.loadingLayout.root.visibility = View.GONE
                        binding.loadingLayout.shimmer.stopShimmer()
                        binding.songsRecycler.visibility = View.VISIBLE
                        binding.errorLayout.root.visibility = View.GONE
                    }
                    is ExploreViewModel.UiState.Error -> {
                        // The error layout shows, and the list also stays visible.
                        binding.loadingLayout.root.visibility = View.GONE
                        binding.loadingLayout.shimmer.stopShimmer()
                        binding.songsRecycler.visibility = View.VISIBLE
                        binding.errorLayout.root.visibility = View.VISIBLE
                    }
                    else -> Unit
                }
            }
        }
    }

    /**
     * Retry reloads with the last chosen sortOrder, not the saved default.
     */
    private fun onRefreshClick(view: View) {
        viewModel.loadSection(type, exploreGroup, sortOrder = sortOrder)
    }

    private fun onBackClick(view: View) {
        // Finishes the whole host activity rather than popping this fragment.
        activity?.finish()
    }

    private fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        // The ratio is the scrolled fraction of the app bar: an offset of -150 with a scroll range
        // of 300 gives 0.5, and a fully collapsed bar at -300 gives 1. It is 0 when the bar has no
        // height.
        val ratio = if (binding.appBar.height != 0) {
            abs(verticalOffset).toFloat() / appBarLayout.totalScrollRange
        } else {
            0.0f
        }

        val isAlbumOrPlaylist = exploreGroup == "Charts"
        // The toolbar title fades in as the header fades out. "Charts" fades rlNomal, and the
        // other groups fade rlArtist.
        if (isAlbumOrPlaylist) {
            binding.toolbarTitle.alpha = ratio
            binding.rlNomal.alpha = 1 - ratio
        } else {
            binding.toolbarTitle.alpha = ratio
            binding.rlArtist.alpha = 1 - ratio
        }
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View {
        // The layout is inflated without a parent, so its root layout params come from the
        // container when the fragment is attached.
        binding = FragmentMusicDetailBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Reloads only when the view model reports a language change since its last load, keeping
        // the current sort order.
        if (viewModel.hasLanguageChanged()) {
            viewModel.loadSection(type, exploreGroup, sortOrder = sortOrder)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This order matters: arguments before views, and adapters before the collectors that use
        // them.
        readArguments()
        bindViews()
        setupListeners()
        applyInsets()
    }
}
