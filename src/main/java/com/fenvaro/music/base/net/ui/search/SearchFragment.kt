/*
 * Runs a search screen: the user's typed query goes to the view model, and the results come back
 * as UI states that fill a song list. onCreateView inflates the binding, and onViewCreated then
 * builds the adapters before wiring the listeners. That order matters because the collectors
 * started in setupListeners call into songListAdapter. A header adapter and the song adapter share
 * one RecyclerView through a ConcatAdapter. Playback-status updates are also collected and
 * forwarded to the song adapter, and the last submitted query is kept in searchedKey for result
 * highlighting.
 */
package com.fenvaro.music.base.net.ui.search

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import com.fenvaro.music.base.net.entity.SectionType
import com.fenvaro.music.base.net.entity.MusicItem.Detail as Song
import app.mediasession.PlayerController
import app.bottomsheet.SongOptionsSheet
import app.charts.MusicDetailAdapter2
import app.charts.SortOptionAdapter
import app.explore.ExploreViewModel
import playback.PlayStateHolder
import playback.SheetStyles
import playback.SortIds
import playback.SortResources
import kotlinx.coroutines.launch
import binding.FragmentSearchBinding

class SearchFragment : Fragment() {

    private val viewModel: ExploreViewModel by viewModels()

    /**
     * These three are assigned in onCreateView and setupAdapters, and reading any of them earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var songListAdapter: MusicDetailAdapter2
    private lateinit var headerAdapter: SortOptionAdapter
    private lateinit var binding: FragmentSearchBinding
    /**
     * This is set only when an editor action carries non-blank text, and it stays unchanged if the
     * field is later cleared or edited. It is empty until the first search.
     */
    private var searchedKey: String = ""

    companion object {
        /**
         * Attaches an empty Bundle, so the fragment never finds its arguments null.
         */
        fun newInstance() = SearchFragment().apply { arguments = Bundle() }
    }

    private fun setupDefaults() { }

    private fun setupAdapters() {
        // The call is posted so that focus and the soft-keyboard request run after the view is
        // attached, not during onViewCreated.
        binding.etSearch.post { showKeyboard() }

        songListAdapter = MusicDetailAdapter2(
            moreClick = { position, songs ->
                showSongOptions(position, songs)
            },
            playClick = { position, section, flag ->
                playCurrentList(position, section, flag)
            },
            isWideLayout = false,
            showIndex = false,
            section = SectionType.SEARCH
        )
        binding.rvResults.layoutManager = LinearLayoutManager(context)

        headerAdapter = SortOptionAdapter(
            requireActivity(),
            "",
            { playAllSongs() },
            { ignoreHeaderClick() }
        )
        // The header's items come before the songs, so adapter positions inside songListAdapter
        // are offset from RecyclerView positions.
        binding.rvResults.adapter = ConcatAdapter(headerAdapter, songListAdapter)
        // Setting the animator to null turns off item change animations when the list or loading
        // state updates.
        binding.rvResults.itemAnimator = null
    }

    private fun showKeyboard() {
        binding.etSearch.requestFocus()
        val inputMethodManager: InputMethodManager =
            binding.etSearch.context.getSystemService(Context.INPUT_METHOD_SERVICE)
                    as InputMethodManager
        inputMethodManager.showSoftInput(
            binding.etSearch,
            InputMethodManager.SHOW_IMPLICIT
        )
    }

    /**
     * Builds an options sheet for the tapped song, passing the resource label array and five ids
     * together, along with the position and list it was opened from.
     */
    private fun showSongOptions(position: Int, songs: List<Song>) {
        val sheet = SongOptionsSheet(requireActivity(), 0)
        sheet.setStyle(SheetStyles.DEFAULT)
        val items = resources.getStringArray(SortResources.SORT_LABELS)
        val ids = arrayOf(
            SortIds.FIRST,
            SortIds.SECOND,
            SortIds.THIRD,
            SortIds.FOURTH,
            SortIds.FIFTH
        )
        sheet.setMenuItems(items, ids)
        sheet.setSongs(position, songs)
        sheet.show()
    }

    private fun playSongs(data: List<Song>, position: Int) {
        // When the fragment is detached, context is null and nothing plays.
        context?.let { ctx -> PlayStateHolder.play(ctx, data, position) }
    }

    private fun playCurrentList(position: Int, section: SectionType, flag: String) {
        // Plays the list the adapter currently shows, starting at the tapped position; the section
        // and flag arguments are not read.
        playSongs(songListAdapter.currentList, position)
    }

    private fun playAllSongs() {
        context?.let { ctx ->
            val list = songListAdapter.currentList
            // Always starts at index 0, and an empty result list is passed through unchanged.
            PlayStateHolder.play(ctx, list, 0)
        }
    }

    private fun ignoreHeaderClick() { }

    private fun setupListeners() {
        binding.ivBack.setOnClickListener { onBackClick() }
        binding.tvClean.setOnClickListener { onClearClick() }
        binding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) { }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // The clear button is hidden while the field is null or empty and shown once it
                // holds any character.
                binding.tvClean.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
            }

            override fun afterTextChanged(s: Editable?) { }
        })
        binding.etSearch.setOnEditorActionListener(::onEditorAction)

        // This collects until the view's lifecycle ends.
        viewLifecycleOwner.lifecycleScope.launch { PlayStateHolder.playbackStatus().collect { handleState(it) } }
        // Seeds the holder with the controller's current song and playing flag.
        PlayStateHolder.update(PlayerController.getCurrentSong(), PlayerController.isPlaying())

        viewLifecycleOwner.lifecycleScope.launch { viewModel.uiState.collect { handleResults(it) } }
    }

    /**
     * Only Error changes the view's visibility, but every state, including unmatched ones, reaches
     * showLoading.
     */
    private fun handleState(state: PlayStateHolder.PlaybackStatus) {
        when (state) {
            is PlayStateHolder.PlaybackStatus.Loading,
            is PlayStateHolder.PlaybackStatus.Idle,
            is PlayStateHolder.PlaybackStatus.Success -> {
            }

            is PlayStateHolder.PlaybackStatus.Error -> {
                binding.rvResults.visibility = View.VISIBLE
            }
            else -> Unit
        }
        songListAdapter.showLoading(state)
    }

    private fun handleResults(state: ExploreViewModel.UiState) {
        when (state) {
            is ExploreViewModel.UiState.Loading -> {
                binding.layoutLoading.root.visibility = View.VISIBLE
                binding.layoutLoading.loadingView.start()
                // INVISIBLE rather than GONE keeps the list's layout space while the overlay
                // shows.
                binding.rvResults.visibility = View.INVISIBLE
            }

            is ExploreViewModel.UiState.Success -> {
                // Highlighting uses the same trimmed text that was last searched.
                val key = searchedKey.ifEmpty { binding.etSearch.text.toString().trim() }
                if (key.isEmpty()) {
                    songListAdapter.setHighlight(false, null)
                } else {
                    songListAdapter.setHighlight(key.isNotEmpty(), key)
                }
                // The list becomes visible only in the callback passed to submitList, after the
                // new list is handed over.
                songListAdapter.submitList(state.list) { showResultList() }
                // The header is expanded only when there is at least one result.
                if (state.list.isNotEmpty()) {
                    headerAdapter.setExpanded(true)
                } else {
                    headerAdapter.setExpanded(false)
                }
                binding.layoutLoading.root.visibility = View.GONE
                binding.layoutLoading.loadingView.stop()
            }

            is ExploreViewModel.UiState.Error -> {
                // In Error and every other state, the overlay is stopped and the list is shown
                // with whatever it last held.
                binding.layoutLoading.root.visibility = View.GONE
                binding.layoutLoading.loadingView.stop()
                binding.rvResults.visibility = View.VISIBLE
            }

            else -> {
                binding.layoutLoading.root.visibility = View.GONE
                binding.layoutLoading.loadingView.stop()
                binding.rvResults.visibility = View.VISIBLE
            }
        }
    }

    private fun showResultList() {
        binding.rvResults.visibility = View.VISIBLE
    }

    private fun onBackClick() {
        activity?.finish()
    }

    private fun onClearClick() {
        binding.etSearch.text?.clear()
    }

    private fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // An Enter key press counts only on ACTION_DOWN, so the matching ACTION_UP does not
        // trigger a second search.
        val isSearchAction = actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_ACTION_GO ||
                (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)

        // Returning false lets the system handle actions that are not searches.
        if (!isSearchAction) return false

        // For example, "  rock " becomes "rock". Blank text skips the search but the action is
        // still consumed.
        val key = v.text.trim().toString()
        if (key.isNotEmpty()) {
            searchedKey = key
            viewModel.search(key)
        }
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout is inflated without a parent, so the container's layout params are not
        // applied to the root.
        binding = FragmentSearchBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupDefaults()
        setupAdapters()
        setupListeners()
    }

}
