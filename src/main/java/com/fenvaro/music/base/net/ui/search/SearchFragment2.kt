/*
 * Shows a search screen that looks up songs in the device's media store, online through
 * ExploreViewModel, or both, and merges the hits into one RecyclerView. Pressing the keyboard's
 * search key calls doSearch, which starts the online query and filters local songs; each path
 * stores its results in a field and then calls refreshList. refreshList rebuilds the whole item
 * list from those fields and the two in-progress flags, and decides when the empty label shows.
 * Play and menu clicks from the adapter look the song up again in the stored lists by identity, so
 * they act on the same list the user sees.
 */
package com.fenvaro.music.base.net.ui.search

import app.charts.ListItem
import app.charts.MusicListAdapter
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
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.fenvaro.music.base.net.entity.MusicItem
import app.mediasession.PlayerController
import app.music.artwork.MediaStoreHelper
import playback.PlayStateHolder
import core.R
import databinding.FragmentSearchBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.Song
import app.bottomsheet.SongOptionsSheet
import app.explore.ExploreViewModel

/**
 * Must be created through newInstance so the two scope flags arrive in its arguments; without
 * arguments both scopes default to on.
 */
class SearchFragment2 : Fragment() {

    private lateinit var binding: FragmentSearchBinding
    private val viewModel: ExploreViewModel by viewModels()

    private lateinit var adapter: MusicListAdapter

    /**
     * Scope flags read once in readArguments; refreshList also checks them, so a disabled scope
     * never shows rows.
     */
    private var searchLocal = true
    private var searchNet = true
    /**
     * Replaced wholesale on each Success state and cleared when a new search starts.
     */
    private var netResults: MutableList<MusicItem.Detail> = mutableListOf()
    private var localResults: MutableList<Song> = mutableListOf()
    /**
     * True while the online query is running: doSearch and the Loading state set it, and any other
     * state clears it.
     */
    private var netSearchDone = false
    private var loading = false      // local songs are being loaded
    /**
     * Stays false until the first search, so the empty label cannot show on a fresh screen.
     */
    private var searched = false // whether the user has started a search

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentSearchBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        readArguments()
        setupRecyclerView()
        setupListeners()
    }

    private fun readArguments() {
        // A missing key or missing arguments bundle both fall back to true.
        searchLocal = arguments?.getBoolean(ARG_SEARCH_LOCAL, true) ?: true
        searchNet = arguments?.getBoolean(ARG_SEARCH_NET, true) ?: true
        // For example, searchLocal=false with searchNet=true picks the online hint, since the
        // first two branches fail.
        binding.etSearch.hint = when {
            searchLocal && searchNet -> getString(R.string.search_hint_all)
            searchLocal -> getString(R.string.search_hint_local)
            else -> getString(R.string.search_hint_online)
        }
    }

    //region RecyclerView

    private fun setupRecyclerView() {
        // Posted so focus and the keyboard request run after the field is attached to the window.
        binding.etSearch.post { showKeyboard() }
        adapter = MusicListAdapter(
            netPlayClick = ::playNetSong,
            netMoreClick = ::showNetMenu,
            localPlayClick = ::playLocalSong,
            localMoreClick = ::showLocalMenu
        )
        binding.rvSearch.layoutManager = LinearLayoutManager(context)
        binding.rvSearch.adapter = adapter
        // With no item animator, each submitted list swaps rows without change animations.
        binding.rvSearch.itemAnimator = null
    }

    private fun showKeyboard() {
        binding.etSearch.apply {
            requestFocus()
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(binding.etSearch, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    //endregion RecyclerView

    //region Listeners

    private fun setupListeners() {
        binding.ivBack.setOnClickListener { activity?.finish() }
        binding.tvClean.setOnClickListener { binding.etSearch.text?.clear() }

        binding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, st: Int, c: Int, a: Int) {}
            override fun afterTextChanged(s: Editable?) {}
            override fun onTextChanged(s: CharSequence?, st: Int, b: Int, c: Int) {
                binding.tvClean.visibility = if (!s.isNullOrEmpty()) View.VISIBLE else View.GONE
            }
        })

        // Search, Done and Go actions are handled, and so is a hardware Enter on key-down.
        binding.etSearch.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_GO
                || (event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)
            ) {
                // Whitespace-only input trims to empty and starts no search, yet the event is
                // still consumed.
                val query = v.text.trim().toString()
                if (query.isNotEmpty()) doSearch(query)
                true
            } else false
        }

        // Observe the playback state
        viewLifecycleOwner.lifecycleScope.launch {
            // Collected in the view lifecycle scope, so it stops when the view is destroyed; each
            // state goes to the adapter to mark rows.
            PlayStateHolder.playStateFlow().collect { state ->
                adapter.notifyLoadingChanged(state)
            }
        }

        // Pushes the player's current song and playing flag into PlayStateHolder once the
        // collector above is running.
        PlayStateHolder.update(PlayerController.getCurrentSong(), PlayerController.isPlaying())

        // Observe the online search state
        viewLifecycleOwner.lifecycleScope.launch {
            // Every state change ends in refreshList, so the loading row and empty label follow
            // the online query.
            viewModel.uiState.collect { state ->
                when (state) {
                    is ExploreViewModel.UiState.Loading -> {
                        netSearchDone = true
                    }

                    is ExploreViewModel.UiState.Success -> {
                        // Only Success replaces netResults; other states keep whatever list is
                        // already stored.
                        netResults = state.list.toMutableList()
                        netSearchDone = false
                    }

                    else -> {
                        netSearchDone = false
                    }
                }
                refreshList()
            }
        }
    }

    //endregion Listeners

    //region Search

    private var remoteItems: List<Song>? = null
    /**
     * Kept so a newer search can cancel a media-store load that is still running.
     */
    private var localLoadJob: Job? = null

    /**
     * Example: with both scopes on, netResults is cleared and the online flag set, so the first
     * refresh shows local hits plus a loading row until the view model reports a result.
     */
    private fun doSearch(query: String) {
        searched = true
        adapter.setQuery(query)
        if (searchNet) {
            netResults.clear()
            netSearchDone = true
            viewModel.search(query)
        } else {
            netResults.clear()
            netSearchDone = false
        }
        if (searchLocal) {
            fetchLocalResults(query)
        } else {
            localResults.clear()
        }
        refreshList()
    }

    //endregion Search

    //region Local Search

    private fun fetchLocalResults(query: String) {
        // After the first load the song list is cached, so later searches filter in memory and
        // skip the IO trip.
        remoteItems?.let {
            localResults = filterByKeyword(it, query)
            refreshList()
            return
        }

        // If the fragment is detached, it returns before setting loading, so the empty-label check
        // is not blocked.
        val context = context ?: return
        loading = true
        // Tied to the view lifecycle, so the load is cancelled if the view is destroyed. A newer
        // search cancels an older pending load.
        localLoadJob?.cancel()
        localLoadJob = viewLifecycleOwner.lifecycleScope.launch {
            // Runs the media-store query on the IO dispatcher, then comes back to the main thread
            // to update fields and views.
            val list = withContext(Dispatchers.IO) { MediaStoreHelper.getAllSongs(context) }
            // Caches the full song list, unfiltered, for fetchLocalResults' fast path.
            remoteItems = list
            localResults = filterByKeyword(list, query)
            loading = false
            refreshList()
        }
    }

    /**
     * Case-insensitive substring match on title or artist; a song whose title and artist are both
     * null never matches.
     */
    private fun filterByKeyword(list: List<Song>, keyword: String): MutableList<Song> {
        return list.filterTo(mutableListOf()) {
            it.title?.contains(keyword, ignoreCase = true) == true
                    || it.artist?.contains(keyword, ignoreCase = true) == true
        }
    }

    //endregion Local Search

    //region List Refresh

    private fun refreshList() {
        // Order is fixed: the local header and rows, then the loading row, then the online header
        // and rows; a section with no items gets no header.
        val result = mutableListOf<ListItem>()

        if (searchLocal && localResults.isNotEmpty()) {
            result += ListItem.Header(getString(R.string.local_songs))
            localResults.forEach { result.add(ListItem.Local(it)) }
        }

        if (searchNet) {
            if (netSearchDone) result += ListItem.Loading
        }

        if (searchNet && netResults.isNotEmpty()) {
            result += ListItem.Header(getString(R.string.online_songs))
            netResults.forEach { result.add(ListItem.Net(it)) }
        }

        adapter.submitList(result)
        // Example: a finished search with no local or online hits gives an empty result with both
        // flags false, so the label shows; while either load runs, it stays hidden.
        binding.tvEmpty.visibility = if (searched && !netSearchDone && !loading && result.isEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    //endregion List Refresh

    //region Playback

    private fun playLocalSong(song: Song) {
        // Matches on both id and path, and play starts with the whole filtered local list as the
        // queue.
        val idx = localResults.indexOfFirst { it.id == song.id && it.path == song.path }
        if (idx < 0) return
        PlayerController.play(localResults, idx)
    }

    private fun playNetSong(item: MusicItem.Detail) {
        // Online items match by id alone; a null context skips playback silently.
        val idx = netResults.indexOfFirst { it.id == item.id }
        if (idx >= 0) {
            context?.let { PlayStateHolder.playOnlineList(it, netResults, idx) }
        }
    }

    //endregion Playback

    //region Songs Options

    private fun showLocalMenu(song: Song) {
        val idx = localResults.indexOfFirst { it.id == song.id && it.path == song.path }
        if (idx < 0) return

        // The menu is built per click and gets the index and the list, not the song itself.
        val sheet = SongOptionsSheet(requireActivity(), 0).apply {
            setLayout(R.layout.dialog_song_options)
        }

        // The local menu passes four icons, and the online one passes a fifth, a download icon,
        // together with its own string array.
        val actions = arrayOf(
            R.drawable.ic_play_next,
            R.drawable.ic_add_to_queue,
            R.drawable.ic_add_to_playlist,
            R.drawable.ic_share
        )
        val labels = resources.getStringArray(R.array.local_song_options)
        sheet.setOptions(labels, actions)
        sheet.setSongs(idx, localResults)
        sheet.showSheet()
    }

    private fun showNetMenu(item: MusicItem.Detail) {
        val idx = netResults.indexOfFirst { it.id == item.id }
        if (idx < 0) return

        val sheet = SongOptionsSheet(requireActivity(), 0).apply {
            setLayout(R.layout.dialog_song_options)
        }

        val actions = arrayOf(
            R.drawable.ic_play_next,
            R.drawable.ic_add_to_queue,
            R.drawable.ic_add_to_playlist,
            R.drawable.ic_share,
            R.drawable.ic_download
        )
        val labels = resources.getStringArray(R.array.online_song_options)
        sheet.setOptions(labels, actions)
        sheet.setDetails(idx, netResults)
        sheet.showSheet()
    }

    //endregion Songs Options

    companion object {
        /**
         * Bundle keys shared by newInstance and readArguments.
         */
        private const val ARG_SEARCH_LOCAL = "arg_search_local"
        private const val ARG_SEARCH_NET = "arg_search_net"

        /**
         * Use this factory instead of the constructor so both scope flags survive the fragment
         * being recreated from its arguments.
         */
        fun newInstance(searchLocal: Boolean, searchNet: Boolean) = SearchFragment2().apply {
            arguments = Bundle().apply {
                putBoolean(ARG_SEARCH_LOCAL, searchLocal)
                putBoolean(ARG_SEARCH_NET, searchNet)
            }
        }
    }
}
