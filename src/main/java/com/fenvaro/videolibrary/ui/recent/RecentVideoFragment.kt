/*
 * Shows videos in a RecyclerView, taken from the store view model's recent list or, when a key is
 * given with function 4, its top 50 videos, with ad items mixed in when showAd is set. newInstance
 * packs the arguments into a Bundle and onCreate unpacks them under the same names. onViewCreated
 * builds the adapter before initViewModels subscribes LiveData to it, and that order is required.
 * A tap on an item either resumes the video already running in window or background mode or passes
 * the whole list to the configured VideoPlayer.
 */
package com.fenvaro.videolibrary.ui.recent

import androidx.transition.TransitionInflater
import ads.AdListHelper
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.videolibrary.ui.search.SearchActivity
import com.fenvaro.videolibrary.widget.view.TopBarView
import config.VideoConfigProvider
import config.VideoPlayer
import databinding.VisualizerModes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import library.VideoLibraryViewModel
import library.VideoLibraryViewModelFactory
import videomedia.MediaInfo
import model.PlaylistInfo
import params.PlayParams
import permission.PermissionHelper
import com.fenvaro.video.ui.widget.player.PlayerUtils as PlayerHelper
import kx.music.equalizer.player.pro.R
import lib.video.core.data.viewmodel.VideoViewModel as VideoStoreViewModel
import lib.video.core.data.viewmodel.VideoViewModel.Factory as VideoStoreViewModelFactory

class RecentVideoFragment : Fragment() {
    private lateinit var binding: VisualizerModes
    private var topBarView: TopBarView? = null
    private lateinit var videoAdapter: VideoAdapter
    private lateinit var videoStoreViewModel: VideoStoreViewModel
    private lateinit var videoLibraryViewModel: VideoLibraryViewModel
    /**
     * Null when no config or player is provided; playing and searching then do nothing.
     */
    private var videoPlayer: VideoPlayer? = VideoConfigProvider.get()?.getVideoPlayer()
    private val deleteList: ArrayList<MediaInfo> = ArrayList()
    private val encryptedList: ArrayList<MediaInfo> = ArrayList()
    private val decryptList: ArrayList<MediaInfo> = ArrayList()
    private var renameTitle: String = ""
    /**
     * Also serves as the ViewModelProvider key, so each distinct key gets its own store view model
     * in the activity scope. An empty key changes how exitPage leaves the screen.
     */
    private var key: String = ""
    private var renameVideo: MediaInfo? = null
    private var encryptedVideo: MediaInfo? = null
    private var enabled: Boolean = true
    private var playlistList: MutableList<MediaInfo> = ArrayList()
    /**
     * Only the value 4 is acted on, and only together with a non-empty key.
     */
    private var function: Int = 0
    private var playlist: PlaylistInfo? = null
    private var dialog: AlertDialog? = null
    private var showAd: Boolean = true
    private var fileBeans: List<MediaInfo> = ArrayList()
    companion object {
        private val TAG: String = RecentVideoFragment::class.java.simpleName

        // These Bundle keys must match the ones read in onCreate; every parameter has a default,
        // so a bare call yields the recent-videos mode with ads.
        fun newInstance(key: String = "",
                        function: Int = 0,
                        selectVideoIds: ArrayList<MediaInfo> = arrayListOf(),
                        showAd: Boolean = true,
                        playlist: PlaylistInfo? = null
        ): RecentVideoFragment {
            return RecentVideoFragment().apply {
                arguments = Bundle().apply {
                    putString("key", key)
                    putInt("function", function)
                    putParcelableArrayList("playlist_list_key", selectVideoIds)
                    putBoolean("show_ad", showAd)
                    putParcelable("playlist", playlist)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val helper = TransitionInflater.from(requireContext())
        enterTransition = helper.inflateTransition(R.transition.enter)
        exitTransition = helper.inflateTransition(R.transition.exit)
        returnTransition = androidx.transition.Fade()
        // With no arguments, the field initializers stay in force, for example an empty key and
        // function 0.
        arguments?.let {
            key = it.getString("key", "")
            function = it.getInt("function", 0)
            val list = it.getParcelableArrayList<MediaInfo>("playlist_list_key") ?: arrayListOf()
            // Fills the existing list in place rather than replacing the reference.
            playlistList.apply {
                clear()
                addAll(list)
            }
            showAd = it.getBoolean("show_ad", true)
            playlist = it.getParcelable("playlist")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = VisualizerModes.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dismisses any open dialog so it does not outlive the view it was shown over.
        dialog?.dismiss()
        dialog = null
    }

    private val itemListener = object : VideoAdapter.ItemListener {
        override fun onMoreClick(view: View, video: MediaInfo, position: Int) {
            // Only selects the video in the store view model; the position is not used.
            videoStoreViewModel.selectVideo(video)
        }

        override fun onItemClick(video: MediaInfo, position: Int) {
            val context = requireContext().applicationContext
            val player = PlayerHelper.getInstance(context)
            // A tap on the video already loaded in window or background mode must not restart it.
            // If that video is paused it is resumed, and either way the method returns here.
            if (player.isWindowMode() || player.isBackgroundMode()) {
                val item = player.getCurrentVideo()
                if (item != null && item.id == video.id) {
                    if (!player.isPlaying()) {
                        // In background mode the resume goes out as a broadcast, the same action a
                        // notification click uses, instead of calling the player directly.
                        if (player.isBackgroundMode()) {
                            val intent = Intent("com.fenvaro.videoconfig.CLICK_NOTIFICATION_START_OR_RESUME")
                            requireContext().sendBroadcast(intent)
                        } else {
                            player.resume()
                        }
                    }
                    return
                }
            }
            // Otherwise the play time is stamped with the current clock, and the whole visible
            // list starts playing at the tapped index.
            videoPlayer?.let {
                player.updatePlayTime(video, System.currentTimeMillis())
                it.onPlayVideo(requireContext(), video)
                // With ads shown, the adapter list holds extra items, so map back to the plain videos
                it.play(
                    requireContext(),
                    PlayParams.Builder()
                        .videos(if (showAd) AdListHelper.withoutAds(videoAdapter.currentList) else videoAdapter.currentList)
                        .position(if (showAd) AdListHelper.positionWithoutAds(position) else position)
                        .build()
                )
            }
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Both the system home button and the custom back action leave the page the same way.
            android.R.id.home, R.id.action_back -> {
                exitPage()
                return true
            }

            R.id.action_search -> {
                requestSearch()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun exitPage() {
        // A non-empty key goes back through the activity's back handling, while an empty key
        // finishes the whole activity.
        if (!TextUtils.isEmpty(key)) {
            requireActivity().onBackPressed()
        } else {
            requireActivity().finish()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the result to PermissionHelper so it can match the request code to its pending
        // request.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Each list or value is written only when it holds something, so on restore a missing
        // entry means empty or unset.
        if (deleteList.isNotEmpty()) {
            outState.putParcelableArrayList("delete_list", deleteList)
        }
        if (encryptedList.isNotEmpty()) {
            outState.putParcelableArrayList("encrypted_list", encryptedList)
        }
        if (decryptList.isNotEmpty()) {
            outState.putParcelableArrayList("decrypt_list", decryptList)
        }
        if (!TextUtils.isEmpty(renameTitle)) {
            outState.putString("rename_title", renameTitle)
        }
        renameVideo?.let {
            outState.putParcelable("rename_video", it)
        }
        encryptedVideo?.let {
            outState.putParcelable("encrypted_video", it)
        }
        // This cast holds only because fileBeans is still the ArrayList it was initialized with.
        outState.putParcelableArrayList("mFileBeans", fileBeans as ArrayList<out Parcelable>)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter has to exist before initViewModels runs, because its observers submit lists
        // to the adapter straight away.
        setupRecyclerView()
        initViewModels()
        // Looked up in the host activity's layout and null if the activity has no such view.
        topBarView = requireActivity().findViewById<TopBarView>(R.id.top_bar_view)
    }

    private fun setupRecyclerView() {
        // Fixed size lets RecyclerView skip re-measuring itself when the contents change.
        binding.recyclerView.setHasFixedSize(true)
        val interpolator = OvershootInterpolator(1f)
        val itemAnimator: RecyclerView.ItemAnimator? = androidx.recyclerview.widget.DefaultItemAnimator()
        binding.recyclerView.itemAnimator = itemAnimator
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // The adapter is created with the activity, not the fragment, as its context.
        videoAdapter = VideoAdapter(requireActivity())
        binding.recyclerView.adapter = videoAdapter
        videoAdapter.setItemListener(itemListener)
    }

    /**
     * The player decides whether to show search; the lambda that opens SearchActivity is what it
     * is given to run.
     */
    fun requestSearch() {
        videoPlayer?.let {
            it.openSearch(requireActivity()) {
                SearchActivity.start(requireContext())
            }
        }
    }

    fun clearVideos() {
        videoStoreViewModel.clearRecentVideos()
    }

    fun refreshVideos() {
        videoStoreViewModel.refresh()
    }

    /**
     * Repeats the view model lookups and registers the LiveData observers again.
     */
    fun reloadViewModels() {
        initViewModels()
    }

    private fun initViewModels() {
        // Uses the key-scoped get, so fragments in the same activity with the same key share one
        // store instance, and different keys stay apart.
        videoStoreViewModel =
            ViewModelProvider(requireActivity(), VideoStoreViewModelFactory(requireActivity().application))
                .get(key, VideoStoreViewModel::class.java)
        videoLibraryViewModel =
            ViewModelProvider(requireActivity(), VideoLibraryViewModelFactory(requireActivity().application))
                .get(VideoLibraryViewModel::class.java)
        // The library view model's videos are also submitted to the same adapter, so whichever
        // LiveData emits last decides what is shown.
        videoLibraryViewModel.setActive(true)
        videoLibraryViewModel.getVideos().observe(viewLifecycleOwner) { videoFolders ->
            videoAdapter.submitList(videoFolders)
        }
        if (!TextUtils.isEmpty(key)) {
            // With a key and any function other than 4, no store list is observed, and only the
            // library videos reach the adapter.
            if (function == 4) {
                // Runs on the main dispatcher, because LiveData.observe must be called on the main
                // thread. The load is requested before getTopVideos is observed.
                CoroutineScope(Dispatchers.Main).launch {
                    videoStoreViewModel.loadTopVideos(50)
                    videoStoreViewModel.getTopVideos().observe(viewLifecycleOwner) { videos ->
                        val isListEmpty = videos.isEmpty()
                        // Shows the empty placeholder instead of the list when no videos come
                        // back.
                        if (isListEmpty) {
                            binding.emptyLayout.root.visibility = View.VISIBLE
                        } else {
                            binding.emptyLayout.root.visibility = View.GONE
                        }
                        // The ad-interleaved list is what the item listener later maps back with
                        // withoutAds and positionWithoutAds.
                        videoAdapter.submitList(if (showAd) AdListHelper.withAds(videos) else videos) {
                        }
                    }
                }
            }
        } else {
            // The empty-key mode tracks the recent list and shares the empty-state and ad handling
            // of the top-videos branch.
            videoStoreViewModel.getRecentVideos().observe(viewLifecycleOwner) { videos ->
                val isListEmpty = videos.isEmpty()
                if (isListEmpty) {
                    binding.emptyLayout.root.visibility = View.VISIBLE
                } else {
                    binding.emptyLayout.root.visibility = View.GONE
                }
                videoAdapter.submitList(if (showAd) AdListHelper.withAds(videos) else videos) {
                }
            }
        }
        videoLibraryViewModel.getSpanCount().observe(viewLifecycleOwner) { integer ->
            val spanCount = videoAdapter.spanCount
            // Acts only when the new count differs from the adapter's. For example, a count of 2
            // against an adapter at 1 triggers the update, while a repeat of 1 does nothing.
            if (integer != null && integer.toInt() != spanCount) {
                // A fresh vertical linear layout manager is installed whatever the count is, and
                // only the adapter is told the new span count.
                binding.recyclerView.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
                videoAdapter.setSpanCount(integer!!)
            }
        }
    }
}
