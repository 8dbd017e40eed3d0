/*
 * Shows explore chart sections in a RecyclerView and keeps their play indicators in step with the
 * player. When the view is created, the adapter and layout manager are built first, because both
 * collectors below write into that adapter. Collecting UI state starts a refresh, and each
 * Loading, Success or Error state then toggles the shimmer, the error panel and the list contents.
 * Playback status comes from a separate flow, and the player's current state is pushed into it
 * once at start. Adapter callbacks open a song options sheet, load a section through the view
 * model, or start the detail activity.
 */
package com.fenvaro.music.base.net.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.fenvaro.music.base.net.R
import com.fenvaro.music.base.net.entity.MusicItem
import com.fenvaro.music.base.net.entity.SectionType
import app.mediasession.PlayerController
import bottomsheet.OptionsSheet
import app.bottomsheet.SongOptionsSheet
import app.charts.ChartSectionAdapter
import app.explore.ExploreViewModel2
import app.explore.ExploreViewModel2.UiState
import playback.MenuIcons
import playback.PlayStateHolder
import playback.ScreenUtils
import playback.SheetConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import databinding.FragmentNetMusicBinding

class NetMusicFragment : Fragment() {

    private lateinit var binding: FragmentNetMusicBinding
    private val viewModel: ExploreViewModel2 by viewModels()

    private lateinit var adapter: ChartSectionAdapter

    /**
     * Shared by first load, retry and language change: it shows the shimmer and hides the error
     * before the view model emits anything, then asks for a refresh.
     */
    private fun showLoading() {
        binding.error.root.isVisible = false
        binding.loading.root.isVisible = true
        binding.loading.shimmer.startShimmer()
        viewModel.refresh(requireContext())
    }

    private fun collectUiState() {
        showLoading()
        // Tied to the view lifecycle, so collection stops when the view is destroyed and starts
        // again for a new view.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            viewModel.uiFlow.collect { state -> handleState(state) }
        }
    }

    /**
     * Every branch sets both the loading and error panels, so the screen ends in one consistent
     * combination whatever state came before.
     */
    private fun handleState(state: UiState) {
        when (state) {
            is UiState.Loading -> {
                binding.loading.root.isVisible = true
                binding.loading.shimmer.startShimmer()
                binding.error.root.isVisible = false
            }

            is UiState.Success -> {
                binding.loading.root.isVisible = false
                binding.loading.shimmer.stopShimmer()
                binding.error.root.isVisible = false
                // The data is handed to the adapter as an untyped list; if it is not a List, the
                // cast throws here.
                adapter.submitList(state.data as List<*>)
            }

            is UiState.Error -> {
                binding.loading.root.isVisible = false
                binding.loading.shimmer.stopShimmer()
                binding.error.root.isVisible = true
            }
        }
    }

    /**
     * Only these four statuses reach the adapter; any other status is dropped.
     */
    private fun handleLoadState(state: PlayStateHolder.PlaybackStatus) {
        when (state) {
            is PlayStateHolder.PlaybackStatus.Playing,
            is PlayStateHolder.PlaybackStatus.Paused,
            is PlayStateHolder.PlaybackStatus.Buffering,
            is PlayStateHolder.PlaybackStatus.Stopped -> {
                // 这些状态，直接更新UI或执行对应动画就行
                adapter.setPlayState(state)

            }
            else -> Unit
        }
    }

    private fun initView() {
        // The adapter's four callbacks take untyped arguments and cast them, so a mismatched
        // argument throws at the cast. The first opens the song sheet, the second loads a section,
        // and the last two open details.
        adapter = ChartSectionAdapter(
            { pos: Any?, songs: Any? -> showSongPicker(pos as Int, songs as List<MusicItem.Detail>) },
            { pos: Any?, section: Any?, flag: Any? -> openSection(pos as Int, section as SectionType, flag as String) },
            { item: Any?, section: Any? -> openDetail(item as MusicItem.Detail, section as SectionType) },
            { item: Any?, pos: Any?, section: Any?, flag: Any? ->
                openDetail(item as MusicItem.Detail, pos as Int, section as SectionType, flag as String)
            },
        )
        // On tablets the list wraps its content and refuses vertical scrolling, so every row is
        // laid out at full height.
        if (ScreenUtils.isTablet()) {
            //平板
            binding.recyclerView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            binding.recyclerView.requestLayout()
            binding.recyclerView.layoutManager = object : LinearLayoutManager(context) {
                override fun canScrollVertically() = false
            }
        } else {
            binding.recyclerView.layoutManager = LinearLayoutManager(context)
        }
        (binding.recyclerView.layoutManager as LinearLayoutManager).initialPrefetchItemCount = 30
        binding.recyclerView.adapter = adapter
        // Keeps up to 20 off-screen rows bound, so they are not rebound when scrolled back into
        // view.
        binding.recyclerView.setItemViewCacheSize(20) // 默认值是 2 开启预加载
    }

    private fun observeLoadStates() {
        binding.error.retryButton.setOnClickListener {
            showLoading()
        }

        viewLifecycleOwner.lifecycleScope.launch {
            PlayStateHolder.statusFlow().collect { state -> handleLoadState(state) }
        }

        // The status collector above is already subscribed, because lifecycleScope starts on the
        // main thread immediately. This push reaches the adapter with the player's current state.
        PlayStateHolder.update(PlayerController.getCurrentSong(), PlayerController.isPlaying())

    }

    /**
     * Uses the fragment's scope, not the view's, so a section load keeps running after the view is
     * destroyed. It does nothing while the fragment is detached.
     */
    private fun loadSongs(pos: Int, section: SectionType, flag: String) {
        context?.also {
            lifecycleScope.launch(Dispatchers.Main) {
                viewModel.loadSections(it, pos, section, flag)
            }
        }
    }

    /* ----------- 跳转详情 ----------- */
    private fun showSongPicker(pos: Int, songs: List<MusicItem.Detail>) {
        val tab: OptionsSheet = SongOptionsSheet(requireActivity(), 0)
        tab.setSheetStyle(SheetConfig.MAIN)
        val list = arrayOf(
            MenuIcons.FIRST,
            MenuIcons.SECOND,
            MenuIcons.THIRD,
            MenuIcons.FOURTH,
            MenuIcons.FIFTH
        )
        // The labels come from a string resource array and are passed together with the five
        // icons.
        val strings: Array<out String> = resources.getStringArray(R.array.song_options)
        tab.setOptions(strings, list)
        tab.setSongs(pos, songs)
        tab.show()
    }

    private fun openSection(pos: Int, section: SectionType, flag: String) {
        loadSongs(pos, section, flag)
    }

    private fun openDetail(item: MusicItem.Detail, section: SectionType) {
        context?.also {
            // The last argument is derived from the section, whereas the four-argument overload
            // passes the caller's flag and does not use pos.
            NetMusicDetailActivity.start(
                it, item, section, PlayStateHolder.typeOf(section)
            )
        }
    }

    private fun openDetail(item: MusicItem.Detail, pos: Int, section: SectionType, flag: String) {
        context?.also {
            NetMusicDetailActivity.start(it, item, section, flag)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // A new binding is created for each view, replacing the one from any earlier view.
        binding = FragmentNetMusicBinding.inflate(inflater)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Reloads on return only when the view model reports a language change, so the sections
        // are fetched again.
        if (viewModel.isLanguageChanged()) showLoading()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        collectUiState()
        observeLoadStates()
    }

}
