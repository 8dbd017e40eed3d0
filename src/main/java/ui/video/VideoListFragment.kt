/*
 * Shows the device's videos as a list or a two-column grid and lets the user play, select, delete,
 * rename, share, cast, encrypt and decrypt them. The "function" argument, kept in mFunction, picks
 * one of four modes, and that mode decides which VideoStoreViewModel LiveData initViewModels
 * observes and how VideoListUtils filters and groups rows. Loaded lists flow from those LiveData
 * observers into VideoAdapter.submitList, and a SelectionTracker built in setupRecyclerView drives
 * a multi-select ActionMode whose callback deletes the chosen videos. Delete, encrypt and rename
 * first park their working lists or parameters in the activity-scoped VideoLibraryViewModel, so
 * the ActivityResult launchers can finish the job after a system consent screen returns.
 * setupRecyclerView runs before initViewModels, so the lateinit adapter and tracker exist before
 * any observer or coroutine reaches them.
 */
package ui.video

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.selection.StorageStrategy
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fenvaro.video.service.VideoPlayBackgroundService as AudioPlayService
import com.fenvaro.videolibrary.ui.OnUpdateUIListener
import com.fenvaro.video.ui.activity.PrivateVideosActivity as EncryptActivity
import com.fenvaro.videolibrary.ui.search.SearchActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import audio.AudioPlayHelper
import videomedia.MediaInfo as FileBean
import app.cast.CastLauncher
import app.share.ShareUtils
import result.ActivityResultHelper as FileHelper
import videooptions.PlaylistOptions as VideoConfig
import databinding.FragmentVideoListBinding
import decoration.SpacingItemDecoration
import dialog.DialogCallback
import dialog.ProgressDialogFragment
import dialog.SelectionHelper
import permission.OverlayPermission as FloatWindowPermission
import listener.OperationListener
import listener.ProgressListener
import media.MediaType
import media.OperationType
import videomedia.MediaInfo
import permission.PermissionHelper as NotificationPermission
import lib.video.core.utils.PermissionUtils
import com.fenvaro.video.ui.widget.player.PlayerUtils as PlayerManager
import player.playerDataStore
import storage.MediaFileManager
import storage.SdCardHelper
import lib.video.core.data.viewmodel.VideoViewModel as VideoStoreViewModel
import lib.video.core.data.viewmodel.VideoViewModel.Factory as VideoStoreViewModelFactory
import utils.FileOperationHelper
import utils.LibraryNavigation
import utils.MenuHelper
import utils.PrivacyPreferences
import utils.VideoListUtils
import kx.music.equalizer.player.pro.R
import config.VideoPlayer as VideoOperator
import config.VideoConfigProvider as VideoOperatorManager
import library.VideoLibraryViewModel
import library.VideoLibraryViewModelFactory

import java.io.File

class VideoListFragment : Fragment() {

    /**
     * Fetched once, when the fragment object is built. When it is null, every play, edit and
     * delete call made through ?. does nothing, isAudioPlaying reports false and isSearchEnabled
     * reports true.
     */
    private var mVideoOperator: VideoOperator? = VideoOperatorManager.get()?.getVideoPlayer()
    /**
     * Sort column name and a boolean flag, passed to every load and search call.
     * onSortOrderChanged replaces it each time the shared sortOrder LiveData emits, and
     * showSortDialog uses it to preselect the current choice.
     */
    private var mSortOption: Pair<String, Boolean> = Pair("date_modified", false)
    /**
     * Starts as an empty ArrayList, so the casts to ArrayList in onCreate and onSaveInstanceState
     * succeed. onCreate appends the saved copy from the state bundle on the IO dispatcher.
     */
    private var mFileBeans: List<FileBean> = ArrayList()
    /**
     * Comes from the "key" argument. In folder mode it is a folder path whose last segment becomes
     * the title, and in search mode it is the query. It is also the ViewModelProvider key, so each
     * folder or query gets its own VideoStoreViewModel instance.
     */
    private var mSearchKey: String = ""
    /**
     * Non-null only while the multi-select ActionMode is open: the selection observer sets it, and
     * onDestroyActionMode clears it. onItemClick checks it to decide between playing a video and
     * adding it to the selection.
     */
    private var mActionMode: ActionMode? = null

    // 0: all videos, 1: folder, 2: search, 3: private videos
    private var mFunction: Int = 0
    /**
     * Set by updateActionBarDisplay when the host's action bar already had both home-as-up and
     * show-home turned on. While it is true, this fragment neither shows nor hides those flags.
     */
    private var mHasActionBarOverride: Boolean = false
    /**
     * True while the ActionMode is prepared and a listener was found, reset in
     * onDestroyActionMode. onScrolled uses it to keep reporting false to the activity for as long
     * as items are being selected.
     */
    private var mSelectMode: Boolean = false
    /**
     * Optional play settings from the arguments. Only onItemClick and playVideoWithConfig copy its
     * playMode and screenMode into the config; playVideo and startVideoPlayback ignore it.
     */
    private var mVideoConfig: VideoConfig? = null
    private var mHandler: Handler? = null
    /**
     * Activity-scoped but keyed by mSearchKey, so a folder screen and a search screen in the same
     * activity keep separate lists and results.
     */
    private lateinit var mVideoStoreViewModel: VideoStoreViewModel
    /**
     * Activity-scoped under the default key, so it is shared with other fragments of the activity.
     * It holds the delete, encrypt and rename state that must outlive a system consent screen,
     * plus the sort order, view type, page and scroll-to-top flags.
     */
    private lateinit var mVideoLibraryViewModel: VideoLibraryViewModel
    private lateinit var mVideoAdapter: VideoAdapter
    private lateinit var mBinding: FragmentVideoListBinding
    /**
     * Selection keys are the MediaInfo items themselves, so the selection can be handed straight
     * to deleteList and to setItemsSelected.
     */
    private lateinit var mVideoTracker: SelectionTracker<MediaInfo>
    /**
     * One observer instance is reused, so repeated searchKeyChanged calls re-register the same
     * object. LiveData ignores a second observe of the same observer with the same owner instead
     * of adding a duplicate.
     */
    private val mSearchResultObserver = Observer<List<MediaInfo>> { list -> onSearchResults(list) }

    /**
     * Drives the contextual bar shown during multi-select. The bar is started from the selection
     * observer in setupRecyclerView, not from a long-press handler here.
     */
    private val mActionModeCallback = object : ActionMode.Callback {
        // mActionMode is cleared before clearSelection. The selection observer fired by that clear
        // then takes its no-ActionMode branch and does not re-title a bar that is closing. The
        // adapter is then forced back to "no_select_mode".
        override fun onDestroyActionMode(mode: ActionMode?) {
            mActionMode = null
            mVideoTracker.clearSelection()
            mVideoAdapter.selectMode = "no_select_mode"
            // Both the host activity and a parent fragment can act as OnUpdateUIListener. Each one
            // found gets scrolling state re-enabled, and mSelectMode is reset only inside these
            // checks.
            if (activity != null && requireActivity() is OnUpdateUIListener) {
                mSelectMode = false
                (requireActivity() as OnUpdateUIListener).onUpdateScrollState(true)
            }
            if (view != null && parentFragment is OnUpdateUIListener) {
                mSelectMode = false
                (parentFragment as OnUpdateUIListener).onUpdateScrollState(true)
            }
            requireActivity()
            if (view != null) {
                parentFragment
            }
        }

        // The title is "selected/total", where total counts only video rows; VideoListUtils is
        // told to treat search mode (2) differently. For example, 3 picked out of 12 videos gives
        // "3/12".
        override fun onCreateActionMode(mode: ActionMode?, menu: Menu): Boolean {
            mode?.menuInflater?.inflate(R.menu.menu_video_select, menu)
            val title = mVideoTracker.selection.size().toString() + "/" +
                VideoListUtils.getVideoCount(mVideoAdapter.itemCount, mFunction != 2)
            setActionModeTitle(title, mode)
            return true
        }

        // Runs each time the bar is prepared. It reports false scroll state to any listener so the
        // host stops its scroll-dependent UI while selecting, then tints the inflated menu icons.
        override fun onPrepareActionMode(mode: ActionMode?, menu: Menu): Boolean {
            if (activity != null && requireActivity() is OnUpdateUIListener) {
                mSelectMode = true
                (requireActivity() as OnUpdateUIListener).onUpdateScrollState(false)
            }
            if (view != null && parentFragment is OnUpdateUIListener) {
                mSelectMode = true
                (parentFragment as OnUpdateUIListener).onUpdateScrollState(false)
            }
            requireActivity()
            if (view != null) {
                parentFragment
            }
            MenuHelper.tintMenu(menu, requireContext())
            return true
        }

        // Select-all toggles. If the selection already equals the video count, it clears the
        // selection; otherwise it selects every video row. For example, 12 of 12 selected clears
        // the selection, and 5 of 12 selects all 12. Every branch returns true, so the bar stays
        // open after a click.
        override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
            val itemId = item?.itemId
            if (itemId == R.id.action_select_all) {
                val size = mVideoTracker.selection.size()
                if (size == VideoListUtils.getVideoCount(mVideoAdapter.itemCount, mFunction != 2)) {
                    mVideoTracker.clearSelection()
                } else {
                    mVideoTracker.setItemsSelected(
                        VideoListUtils.getVideos(mVideoAdapter.currentList, mFunction != 2),
                        true
                    )
                }
            } else if (itemId == R.id.action_delete) {
                // With nothing selected, delete does nothing and the bar stays open.
                if (mVideoTracker.selection.isEmpty) return true
                // The shared list is rebuilt from the current selection. mDeleteLauncher and
                // onDeleteResult read this same list later, possibly after the selection has
                // changed or the view has been recreated.
                mVideoLibraryViewModel.deleteList.clear()
                mVideoLibraryViewModel.deleteList.addAll(mVideoTracker.selection)
                // The operator's deleteVideos gets a callback that continues into deleteVideos. If
                // there is no operator, nothing is deleted.
                mVideoOperator?.deleteVideos(requireActivity(), mVideoLibraryViewModel.deleteList) {
                    deleteVideos(mVideoLibraryViewModel.deleteList)
                }
            }
            return true
        }
    }

    /**
     * Handles taps on a row and on its overflow button. Both handlers first normalise the item's
     * encrypted flag to the screen's mode.
     */
    private val mVideoItemListener = object : VideoAdapter.Listener {
        override fun onMoreClick(view: View, video: MediaInfo, position: Int) {
            // Only a true or null flag is rewritten, to "is this the private screen". A false flag
            // is left alone. For example, a null flag in mode 0 becomes false, and true in mode 3
            // stays true.
            if (video.encrypted == true || video.encrypted == null) {
                video.setEncrypted(mFunction == 3)
            }
            // The popup is anchored to the tapped view at its end edge. The private screen gets
            // the encrypted menu, which has decrypt. Both menus show "play as audio" only when the
            // operator reports audio play mode 0, so a missing operator hides it.
            val popupMenu = PopupMenu(requireContext(), view, Gravity.END)
            if (mFunction == 3) {
                popupMenu.inflate(R.menu.menu_encrypted_more)
                popupMenu.menu.findItem(R.id.action_play_audio)?.isVisible =
                    mVideoOperator?.getAudioPlayMode() == 0
                popupMenu.setOnMenuItemClickListener { item -> onEncryptedItemSelected(video, position, item) }
            } else {
                popupMenu.inflate(R.menu.menu_video_more)
                popupMenu.menu.findItem(R.id.action_play_audio)?.isVisible =
                    mVideoOperator?.getAudioPlayMode() == 0
                popupMenu.setOnMenuItemClickListener { item -> onVideoItemSelected(video, position, item) }
            }
            popupMenu.show()
        }

        // A tap plays the video unless an ActionMode is open. In that case it adds the item to the
        // selection; setItemsSelected with true never deselects.
        override fun onItemClick(video: MediaInfo, position: Int) {
            if (video.encrypted == true || video.encrypted == null) {
                video.setEncrypted(mFunction == 3)
            }
            if (mActionMode == null) {
                val operator = mVideoOperator
                if (operator != null) {
                    operator.onPlayVideo(requireContext().applicationContext, video)
                    // The play time and the last-played video are stored, and the adapter
                    // highlights the row, before the player opens.
                    val now = System.currentTimeMillis()
                    PlayerManager.getInstance(requireActivity().applicationContext).updatePlayTime(video, now)
                    PlayerManager.getInstance(requireActivity().applicationContext).setLastPlayVideo(video)
                    mVideoAdapter.setPlayingId(video.id)
                    val configBuilder = VideoConfig.Builder()
                    val config = mVideoConfig
                    if (config != null) {
                        configBuilder.setPlayMode(config.playMode)
                        configBuilder.setScreenMode(config.screenMode)
                    }
                    // The playlist is the adapter's current list reduced to video rows. The start
                    // index maps the tapped adapter position into that reduced list, because
                    // grouped lists also contain rows that are not videos.
                    configBuilder.setSongs(VideoListUtils.getVideos(mVideoAdapter.currentList, mFunction != 2))
                    configBuilder.setStartIndex(VideoListUtils.getVideoPosition(position, mFunction != 2))
                    operator.playVideo(requireContext(), configBuilder.build())
                }
                return
            }
            // Reached only while an ActionMode is open.
            mVideoTracker.setItemsSelected(mutableListOf(video), true)
        }
    }

    /**
     * Result of the private-videos activity opened by showEncryptDialog with request code 1116.
     * Only result code 1116 with an "ARG_VIDEO" extra starts encryptVideo. Any other code, or
     * missing data or video, is ignored.
     */
    private val mEncryptLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == 1116) {
                val data = result.data
                if (data != null) {
                    val video = data.getParcelableExtra<MediaInfo>("ARG_VIDEO")
                    if (video != null) {
                        encryptVideo(video)
                    }
                }
            }
        }

    /**
     * Started when MediaFileManager.rename fails with a consent PendingIntent. After RESULT_OK it
     * retries with the video, title and position that renameVideoFile saved in the shared view
     * model, since nothing else carries them across the system screen.
     */
    private val mRenameLauncher: ActivityResultLauncher<IntentSenderRequest> =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                renameVideoFile(
                    mVideoLibraryViewModel.renameVideo,
                    mVideoLibraryViewModel.renameTitle,
                    mVideoLibraryViewModel.renamePosition
                )
            }
        }

    /**
     * Built at construction from this fragment and handed to CastLauncher when a video is cast.
     */
    private var mFileHelper: FileHelper = FileHelper.from(this)

    /**
     * Launched by onDeleteResult when the store returns a PendingIntent on Android 11 and later.
     * On RESULT_OK it removes deleteList from the audio playlist and the store, runs the type-0
     * bookkeeping, closes the bar and clears the selection. A cancel changes nothing.
     */
    private val mDeleteLauncher: ActivityResultLauncher<IntentSenderRequest> =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                removeFromAudioPlaylist(mVideoLibraryViewModel.deleteList)
                mVideoStoreViewModel.removeVideos(mVideoLibraryViewModel.deleteList)
                updateVideoList(mVideoLibraryViewModel.deleteList)
                operationList(0, mVideoLibraryViewModel.deleteList)
                mActionMode?.finish()
                mVideoTracker.clearSelection()
                Toast.makeText(requireContext(), R.string.delete_success, Toast.LENGTH_SHORT).show()
            }
        }

    /**
     * Launched by onEncryptResult for the consent to remove originals after encrypting. On OK,
     * finishEncrypt receives the encryptList and encryptedPaths gathered in encryptVideo's
     * onSuccess, followed by the type-2 bookkeeping. On cancel the list is emptied on a background
     * coroutine. Other result codes leave it untouched.
     */
    private val mEncryptPermissionLauncher: ActivityResultLauncher<IntentSenderRequest> =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                Toast.makeText(requireContext(), R.string.encrypt_success, Toast.LENGTH_SHORT).show()
                removeFromAudioPlaylist(mVideoLibraryViewModel.encryptList)
                mVideoStoreViewModel.finishEncrypt(
                    mVideoLibraryViewModel.encryptList,
                    mVideoLibraryViewModel.encryptedPaths
                )
                updateVideoList(mVideoLibraryViewModel.encryptList)
                operationList(2, mVideoLibraryViewModel.encryptList)
                return@registerForActivityResult
            }
            if (result.resultCode == Activity.RESULT_CANCELED) {
                MainScope().launch(Dispatchers.IO) {
                    mVideoLibraryViewModel.encryptList.clear()
                }
            }
        }

    /**
     * Scrolls back to the first row only while isScrollToTop is set. Sort changes, view type
     * changes and initViewModels set that flag, and any scroll state change clears it. Posting to
     * the RecyclerView makes the jump run after the pending layout pass.
     */
    private val mRefreshRunnable = Runnable {
        if (mVideoLibraryViewModel.isScrollToTop) {
            try {
                mBinding.rvVideo.post { mBinding.rvVideo.scrollToPosition(0) }
                return@Runnable
            } catch (e: Exception) {
                e.printStackTrace()
                return@Runnable
            }
        }
    }

    /**
     * Reads the mode from the arguments, with defaults "", 0 and null when no bundle was supplied,
     * and sets fade transitions for entering, exiting and re-entering.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enterTransition = androidx.transition.Fade()
        exitTransition = androidx.transition.Fade()
        reenterTransition = androidx.transition.Fade()
        val bundle = arguments
        if (bundle != null) {
            mSearchKey = bundle.getString("key", "")
            mFunction = bundle.getInt("function", 0)
            mVideoConfig = bundle.getParcelable("video_config_bean")
        }
        // The saved list is appended on the IO dispatcher, after onCreate has returned.
        lifecycleScope.launch(Dispatchers.IO) {
            val fileBeans = savedInstanceState?.getParcelableArrayList<FileBean>("mFileBeans")
            if (fileBeans != null) {
                (mFileBeans as ArrayList<FileBean>).addAll(fileBeans)
            }
        }
    }

    /**
     * The binding is kept in a lateinit field that the later setup steps and every observer use.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mBinding = FragmentVideoListBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    /**
     * The order matters. The title and action bar steps need mFunction and mSearchKey from
     * onCreate, and setupRecyclerView must build the adapter and tracker before initViewModels
     * attaches the observers that use them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        SdCardHelper.init(requireContext())
        updateToolbarTitle()
        updateActionBarDisplay()
        setupBackCallback()
        setupEmptyView()
        setupRecyclerView()
        // This is the main-thread handler for mRefreshRunnable, made with each view. It is nulled
        // in onDestroyView, so later posts become no-ops.
        mHandler = Handler(Looper.getMainLooper())
        initViewModels()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Removes any queued scroll and drops the handler, so the next view's onViewCreated creates a
     * new one.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mHandler?.removeCallbacks(mRefreshRunnable)
        mHandler = null
    }

    /**
     * When shown again, every mode resets the title to the generic video title, first on the
     * activity and then on the parent fragment. When hidden, folder and search modes turn off the
     * back arrow they enabled, unless the host had set it before (mHasActionBarOverride).
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            if (activity != null && requireActivity() is OnUpdateUIListener) {
                val listener = requireActivity() as OnUpdateUIListener
                listener.onUpdateTitle(getString(R.string.video))
            }
            if (view != null && parentFragment is OnUpdateUIListener) {
                val listener = parentFragment as OnUpdateUIListener
                listener.onUpdateTitle(getString(R.string.video))
                return
            }
        } else {
            val appCompatActivity = activity as? AppCompatActivity
            if (appCompatActivity != null) {
                val actionBar = appCompatActivity.supportActionBar
                if (actionBar != null) {
                    val shouldOverride = mFunction == 1 || mFunction == 2
                    if (!mHasActionBarOverride && shouldOverride) {
                        actionBar.setDisplayHomeAsUpEnabled(false)
                        actionBar.setDisplayShowHomeEnabled(false)
                    }
                }
            }
        }
    }

    /**
     * Search shows only on the all-videos screen when the operator allows it. Tools shows only
     * there while no audio is playing, and the private entry is hidden on the private screen
     * itself. The view-type items reflect the adapter's current type.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        MenuHelper.updateViewTypeMenu(menu, requireContext(), getViewType())
        menu.findItem(R.id.action_search)?.isVisible = mFunction == 0 && isSearchEnabled()
        menu.findItem(R.id.action_tools)?.title = getString(R.string.tools)
        menu.findItem(R.id.action_tools)?.isVisible = mFunction == 0 && !isAudioPlaying() && mFunction != 3
        menu.findItem(R.id.action_private)?.isVisible = mFunction != 3
    }

    /**
     * Handled items still fall through to the superclass, whose return value is reported.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> handleBack()
            R.id.action_search -> openSearch()
            R.id.action_select_all -> selectAll()
            R.id.action_tools -> openTools()
            R.id.action_private -> openPrivateFolder()
            R.id.action_sort -> showSortDialog()
            R.id.action_list -> showListView()
            R.id.action_grid -> showGridView()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Forwards results to the notification permission helper that startVideoPlayback asks for
     * before background audio.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        NotificationPermission.onRequestPermissionsResult(this, requestCode, grantResults)
    }

    /**
     * Writes mFileBeans under the same key that onCreate reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList("mFileBeans", mFileBeans as ArrayList<out Parcelable>)
    }

    /**
     * Only request code 12110 is forwarded to SdCardHelper; other results pass through to the
     * superclass only.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 12110) {
            SdCardHelper.onActivityResult(this, requestCode, data)
        }
    }

    /**
     * 0 means list and 1 means grid, as showListView and showGridView set them. It reads the
     * lateinit adapter, so calling it before onViewCreated throws.
     */
    fun getViewType(): Int = mVideoAdapter.viewType

    /**
     * Called from outside when the query text changes. It starts a new search with the current
     * sort and private flag, and the results arrive through mSearchResultObserver.
     */
    fun searchKeyChanged(searchKey: String) {
        mSearchKey = searchKey
        mVideoStoreViewModel.searchVideos(mSearchKey, mSortOption, mFunction == 3)
        mVideoStoreViewModel.searchResult.observe(viewLifecycleOwner, mSearchResultObserver)
    }

    /**
     * Does nothing when the type is unchanged. Otherwise it asks for a scroll to the top and
     * stores the new type in the shared view model; onViewTypeChanged swaps the layout manager
     * when that value comes back.
     */
    fun setViewType(viewType: Int) {
        if (getViewType() != viewType) {
            mVideoLibraryViewModel.isScrollToTop = true
            mVideoLibraryViewModel.changeViewType(viewType)
        }
    }

    /**
     * Needs storage permission; without it the method returns. The password type and password are
     * read from preferences on the IO dispatcher, then the private activity starts on the main
     * thread with a flag saying whether the password is empty, request code 0 and no video.
     */
    fun openPrivateFolder() {
        if (!PermissionUtils.hasStoragePermission(requireContext())) {
            requireActivity()
            return
        }
        MainScope().launch(Dispatchers.IO) {
            val passwordType = PrivacyPreferences.getPasswordType(requireContext()).first()
            val password = PrivacyPreferences.getPassword(requireContext()).first()
            withContext(Dispatchers.Main) {
                startActivity(
                    EncryptActivity.newIntent(requireContext(), passwordType, TextUtils.isEmpty(password), 0, null)
                )
            }
        }
    }

    /**
     * Opens search only when storage permission is held. An exception is printed instead of being
     * thrown.
     */
    fun openSearch() {
        try {
            val activity = activity
            if (activity != null) {
                if (!PermissionUtils.hasStoragePermission(activity)) {
                    return
                }
                SearchActivity.start(activity)
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Selects every video row when storage permission is held. The selection observer then opens
     * the ActionMode and updates its title.
     */
    fun selectAll() {
        try {
            val activity = activity
            if (activity != null && PermissionUtils.hasStoragePermission(activity)) {
                mVideoTracker.setItemsSelected(
                    VideoListUtils.getVideos(mVideoAdapter.currentList, mFunction != 2),
                    true
                )
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens the sort dialog preset with the current column and flag. A choice asks for a scroll to
     * the top and stores the new order in the shared view model, which comes back through
     * sortOrder to onSortOrderChanged.
     */
    fun showSortDialog() {
        SelectionHelper.showSortDialog(
            parentFragmentManager,
            0,
            mSortOption.first,
            mSortOption.second,
            object : DialogCallback<Pair<String, Boolean>> {
                override fun onResult(result: Pair<String, Boolean>) {
                    mVideoLibraryViewModel.isScrollToTop = true
                    mVideoLibraryViewModel.changeSortOrder(result.first, result.second, false, mFunction == 3)
                }
            }
        )
    }

    fun showGridView() = setViewType(1)

    fun showListView() = setViewType(0)

    /**
     * False when there is no operator.
     */
    private fun isAudioPlaying(): Boolean = mVideoOperator?.isAudioPlaying() ?: false

    /**
     * True when there is no operator.
     */
    private fun isSearchEnabled(): Boolean = mVideoOperator?.isSearchEnabled() ?: true

    /**
     * Asks the shared view model for page 1; the host reacts to that change.
     */
    private fun openTools() {
        mVideoLibraryViewModel.switchPage(1)
    }

    /**
     * Overflow actions for normal videos. Play uses the mode and screen settings from
     * mVideoConfig, and "private" goes through the password check before encrypting. Every branch
     * returns true.
     */
    private fun onVideoItemSelected(video: MediaInfo, position: Int, item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_play -> playVideoWithConfig(video, position)
            R.id.action_play_audio -> startVideoPlayback(video, position)
            R.id.action_edit -> mVideoOperator?.editVideo(requireActivity(), video.path)
            R.id.action_private -> checkPasswordAndEncrypt(video)
            R.id.action_cast -> CastLauncher.instance.startVideoCast(
                requireActivity() as AppCompatActivity,
                mFileHelper,
                video.path, null
            )
            // The file is shared through a content URI with a read grant, so the receiving app can
            // open it without storage access. The MIME type comes from the video.
            R.id.action_share -> {
                val uri = ShareUtils.contentUri(requireContext(), video.path)
                val intent = Intent(Intent.ACTION_SEND)
                intent.putExtra(Intent.EXTRA_STREAM, uri)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.type = video.mimeType
                startActivity(Intent.createChooser(intent, getString(R.string.share)))
            }
            // A rename on the SD card first asks for SD card access, and the dialog opens only in
            // that callback. Both routes lead to renameVideoFile with the typed name. Any
            // exception shows the failure toast.
            R.id.action_rename -> {
                try {
                    if (SdCardHelper.isSdCardPath(video.path)) {
                        SdCardHelper.requestPermission(this, SdCardHelper.getSdCardUri()) {
                            SelectionHelper.showRenameDialog(parentFragmentManager, video, object : DialogCallback<String> {
                                override fun onResult(result: String) {
                                    renameVideoFile(video, result, position)
                                }
                            })
                        }
                    } else {
                        SelectionHelper.showRenameDialog(parentFragmentManager, video, object : DialogCallback<String> {
                            override fun onResult(result: String) {
                                renameVideoFile(video, result, position)
                            }
                        })
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(requireContext(), getString(R.string.operation_failed), Toast.LENGTH_SHORT).show()
                }
            }
            // A single delete reuses deleteList, so it takes the same deleteVideos and launcher
            // path as a multi-select delete.
            R.id.action_delete -> {
                mVideoLibraryViewModel.deleteList.clear()
                mVideoLibraryViewModel.deleteList.add(video)
                mVideoOperator?.deleteVideos(requireActivity(), mVideoLibraryViewModel.deleteList) {
                    deleteVideos(mVideoLibraryViewModel.deleteList)
                }
            }
            R.id.action_info -> SelectionHelper.showInfoDialog(parentFragmentManager, video)
        }
        return true
    }

    /**
     * Overflow actions on the private screen. Play calls playVideo, which ignores mVideoConfig.
     * Play as audio and info match the normal menu, and decrypt replaces rename, share and cast.
     */
    private fun onEncryptedItemSelected(video: MediaInfo, position: Int, item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_play -> playVideo(video, position)
            R.id.action_play_audio -> startVideoPlayback(video, position)
            R.id.action_decrypt -> decryptVideo(video)
            R.id.action_delete -> {
                mVideoLibraryViewModel.deleteList.clear()
                mVideoLibraryViewModel.deleteList.add(video)
                mVideoOperator?.deleteVideos(requireActivity(), mVideoLibraryViewModel.deleteList) {
                    deleteVideos(mVideoLibraryViewModel.deleteList)
                }
            }
            R.id.action_info -> SelectionHelper.showInfoDialog(parentFragmentManager, video)
        }
        return true
    }

    /**
     * Splits on whether any item lives on the SD card, judged by its folder path. If one does, SD
     * access is requested first and the rest runs in that callback. The same rule then applies in
     * both paths: on Android 11 and later, outside the private screen, the store deletes directly
     * without a dialog; otherwise a confirmation dialog comes first. For example, one SD video on
     * the all-videos screen on API 33 gives the permission request and then a direct store delete,
     * while the same video on the private screen gives the dialog.
     */
    private fun deleteVideos(deleteList: List<MediaInfo>) {
        val sdFileList = ArrayList<String>()
        val otherList = ArrayList<MediaInfo>()
        var hasSdFile = false
        for (video in deleteList) {
            if (SdCardHelper.isSdCardPath(video.folderPath)) {
                sdFileList.add(File(video.folderPath, video.displayName).path)
                hasSdFile = true
                continue
            }
            otherList.add(video)
        }
        if (hasSdFile) {
            SdCardHelper.requestPermission(this, SdCardHelper.getSdCardUri()) {
                if (Build.VERSION.SDK_INT >= 30 && mFunction != 3) {
                    mVideoStoreViewModel.deleteVideos(deleteList)
                } else {
                    SelectionHelper.showDeleteDialog(parentFragmentManager, object : DialogCallback<Int> {
                        override fun onResult(result: Int) {
                            // Only a dialog result of -1 deletes. Playlist, list and type-0
                            // bookkeeping run right away here, since no consent screen follows on
                            // this path.
                            if (result == -1) {
                                mVideoStoreViewModel.deleteVideos(deleteList)
                                removeFromAudioPlaylist(deleteList.toMutableList())
                                updateVideoList(deleteList.toMutableList())
                                operationList(0, deleteList.toMutableList())
                            }
                        }
                    })
                }
            }
            return
        }
        // The direct store path leaves the bookkeeping to onDeleteResult or mDeleteLauncher once
        // the store reports back.
        if (Build.VERSION.SDK_INT >= 30 && mFunction != 3) {
            mVideoStoreViewModel.deleteVideos(deleteList)
            return
        }
        SelectionHelper.showDeleteDialog(parentFragmentManager, object : DialogCallback<Int> {
            override fun onResult(result: Int) {
                if (result == -1) {
                    mVideoStoreViewModel.deleteVideos(deleteList)
                    removeFromAudioPlaylist(deleteList.toMutableList())
                    updateVideoList(deleteList.toMutableList())
                    operationList(0, deleteList.toMutableList())
                }
            }
        })
    }

    /**
     * Marks the shared operation as unfinished and shows the progress dialog before encryption
     * starts. Progress is cut to an Int, so 42.9 becomes 42. Failure and cancel both end as
     * finished and unsuccessful.
     */
    private fun encryptVideo(video: MediaInfo) {
        mVideoLibraryViewModel.setOperationFinished(false)
        val progressDialog = ProgressDialogFragment.newInstance(getString(R.string.encrypting))
            .setOnCancelListener { }
        progressDialog.show(parentFragmentManager, ProgressDialogFragment.TAG)
        MediaFileManager.encrypt(
            requireActivity().application,
            MediaType.VIDEO,
            video.uriString,
            video.path,
            video.size,
            object : ProgressListener {
                override fun onProgress(progress: Double) {
                    mVideoLibraryViewModel.setProgress(progress.toInt())
                }
            },
            object : OperationListener {
                override fun onFailed(type: OperationType, e: Exception, intent: PendingIntent?, list: List<FileBean>?) {
                    mVideoLibraryViewModel.setOperationFinished(true)
                    mVideoLibraryViewModel.setOperationSuccess(false)
                }

                override fun onCancelled(type: OperationType, fileBeans: List<FileBean>) {
                    mVideoLibraryViewModel.setOperationFinished(true)
                    mVideoLibraryViewModel.setOperationSuccess(false)
                }

                // On success, encryptList becomes just this video, and each output path is
                // recorded both for a later finishEncrypt and in the store.
                override fun onSuccess(type: OperationType, fileBeans: List<FileBean>) {
                    mVideoLibraryViewModel.setOperationFinished(true)
                    mVideoLibraryViewModel.setOperationSuccess(true)
                    mVideoLibraryViewModel.encryptList.clear()
                    mVideoLibraryViewModel.encryptList.add(video)
                    for (fileBean in fileBeans) {
                        mVideoLibraryViewModel.addEncryptedPath(fileBean.path)
                        mVideoStoreViewModel.addEncryptedVideos(mutableListOf(video), fileBean.path)
                    }
                    // Before Android 11 the originals are removed here; later versions go through the permission request.
                    if (Build.VERSION.SDK_INT < 30) {
                        removeFromAudioPlaylist(mutableListOf(video))
                        updateVideoList(mVideoLibraryViewModel.encryptList)
                        operationList(2, mutableListOf(video))
                    }
                }
            }
        )
    }

    /**
     * Used when no password is set yet. A result equal to the android.R.string.ok resource id
     * opens the private activity with request code 1116 and the video, and mEncryptLauncher starts
     * encryptVideo when it returns with that code.
     */
    private fun showEncryptDialog(video: MediaInfo, type: Int) {
        val title = requireContext().getString(R.string.encrypt_dialog_title)
        val message = requireContext().getString(R.string.encrypt_dialog_message)
        SelectionHelper.showConfirmDialog(title, message, parentFragmentManager, object : DialogCallback<Int> {
            override fun onResult(result: Int) {
                if (result == android.R.string.ok) {
                    mEncryptLauncher.launch(EncryptActivity.newIntent(requireContext(), type, true, 1116, video))
                }
            }
        })
    }

    /**
     * Mirrors encryptVideo: same progress dialog and finished/success flags. It passes the stored
     * title, name, size, dimensions, path and last copy path, from which MediaFileManager restores
     * the file.
     */
    private fun decryptVideo(video: MediaInfo) {
        mVideoLibraryViewModel.setOperationFinished(false)
        val progressDialog = ProgressDialogFragment.newInstance(getString(R.string.decrypting))
            .setOnCancelListener { }
        progressDialog.show(parentFragmentManager, ProgressDialogFragment.TAG)
        MediaFileManager.decrypt(
            requireActivity().application,
            MediaType.VIDEO,
            video.title,
            video.displayName,
            video.size,
            video.width,
            video.height,
            video.path,
            video.lastCopyPath,
            object : ProgressListener {
                override fun onProgress(progress: Double) {
                    mVideoLibraryViewModel.setProgress(progress.toInt())
                }
            },
            object : OperationListener {
                override fun onFailed(type: OperationType, e: Exception, intent: PendingIntent?, list: List<FileBean>?) {
                    mVideoLibraryViewModel.setOperationFinished(true)
                    mVideoLibraryViewModel.setOperationSuccess(false)
                }

                override fun onCancelled(type: OperationType, fileBeans: List<FileBean>) {
                    mVideoLibraryViewModel.setOperationFinished(true)
                    mVideoLibraryViewModel.setOperationSuccess(false)
                }

                // Each restored file's URI is reported to both view models. The playlist and list
                // bookkeeping then runs in onVideoDecrypted when decryptedVideo emits.
                override fun onSuccess(type: OperationType, fileBeans: List<FileBean>) {
                    mVideoLibraryViewModel.setOperationFinished(true)
                    mVideoLibraryViewModel.setOperationSuccess(true)
                    for (fileBean in fileBeans) {
                        mVideoStoreViewModel.onVideoDecrypted(video, fileBean.uri)
                        mVideoLibraryViewModel.onVideoDecrypted(fileBean.uri, video)
                    }
                }
            }
        )
    }

    /**
     * Reads the password and then its type on the IO dispatcher. On the main thread, an empty
     * password opens the dialog that leads to the private activity, and a set password only asks
     * for confirmation before encrypting in place.
     */
    private fun checkPasswordAndEncrypt(video: MediaInfo) {
        MainScope().launch(Dispatchers.IO) {
            val password = PrivacyPreferences.getPassword(requireContext()).first()
            val passwordType = PrivacyPreferences.getPasswordType(requireContext()).first()
            withContext(Dispatchers.Main) {
                if (TextUtils.isEmpty(password)) {
                    showEncryptDialog(video, passwordType)
                } else {
                    showEncryptConfirmDialog(video)
                }
            }
        }
    }

    /**
     * Play path for the private screen. There are no mode or screen settings, and getVideos is
     * called without the search-mode flag, while the start index still uses it.
     */
    private fun playVideo(video: MediaInfo, position: Int) {
        val operator = mVideoOperator
        if (operator != null) {
            operator.onPlayVideo(requireContext(), video)
            val playerManager = PlayerManager.getInstance(requireContext().applicationContext)
            playerManager.updatePlayTime(video, System.currentTimeMillis())
            playerManager.setLastPlayVideo(video)
            mVideoAdapter.setPlayingId(video.id)
            operator.playVideo(
                requireContext(),
                VideoConfig.Builder()
                    .setSongs(VideoListUtils.getVideos(mVideoAdapter.currentList))
                    .setStartIndex(VideoListUtils.getVideoPosition(position, mFunction != 2))
                    .build()
            )
        }
    }

    /**
     * Same sequence as a row tap: record play time and last played video, highlight the row, then
     * play from the video-only list with the settings from mVideoConfig.
     */
    private fun playVideoWithConfig(video: MediaInfo, position: Int) {
        val operator = mVideoOperator
        if (operator != null) {
            if (context != null) {
                operator.onPlayVideo(requireContext(), video)
            }
            val now = System.currentTimeMillis()
            PlayerManager.getInstance(requireActivity().applicationContext).updatePlayTime(video, now)
            PlayerManager.getInstance(requireActivity().applicationContext).setLastPlayVideo(video)
            mVideoAdapter.setPlayingId(video.id)
            val configBuilder = VideoConfig.Builder()
            val config = mVideoConfig
            if (config != null) {
                configBuilder.setPlayMode(config.playMode)
                configBuilder.setScreenMode(config.screenMode)
            }
            configBuilder.setSongs(VideoListUtils.getVideos(mVideoAdapter.currentList, mFunction != 2))
            configBuilder.setStartIndex(VideoListUtils.getVideoPosition(position, mFunction != 2))
            operator.playVideo(requireContext(), configBuilder.build())
        }
    }

    /**
     * Starts playing the video as audio. If notification permission is missing and its request was
     * not skipped, the method asks and returns, so the user must tap again after granting.
     */
    private fun startVideoPlayback(video: MediaInfo, position: Int) {
        if (!NotificationPermission.isGranted(requireContext())) {
            if (!NotificationPermission.isRequestSkipped(requireContext())) {
                NotificationPermission.request(this)
                return
            }
        }
        // Mode 1 passes the whole list, start index and video to the operator's playAudio. Mode 0
        // runs its own background service, and any other mode does nothing.
        val operator = mVideoOperator
        if (operator != null && operator.getAudioPlayMode() == 1) {
            val videoOperator = mVideoOperator
            if (videoOperator != null) {
                val builder = VideoConfig.Builder()
                    .setStartIndex(VideoListUtils.getVideoPosition(position, mFunction != 2))
                    .setVideo(video)
                videoOperator.playAudio(
                    requireContext(),
                    builder.setSongs(VideoListUtils.getVideos(mVideoAdapter.currentList, mFunction != 2)).build()
                )
                return
            }
        } else {
            val videoOperator = mVideoOperator
            if (videoOperator != null && videoOperator.getAudioPlayMode() == 0) {
                // Mode 0 needs the overlay permission. A running floating player is shut down and
                // released first, so audio and floating playback never overlap.
                if (FloatWindowPermission.hasPermission(requireContext())) {
                    val playerManager = PlayerManager.getInstance(requireContext().applicationContext)
                    if (playerManager.isFloatingPlaying()) {
                        playerManager.setFloatingPlaying(false)
                        mVideoOperator?.exitFloatingPlayer(requireActivity().application, true)
                        playerManager.release()
                    }
                    // If the service is not running yet, the helper is set up, the playlist is set
                    // and the foreground service is started before the start broadcast. If it is
                    // already running, only the playlist is replaced and the broadcast sent.
                    if (!playerManager.isAudioServiceRunning()) {
                        AudioPlayHelper.init(requireActivity())
                        playerManager.setPlaylist(
                            VideoListUtils.getVideos(mVideoAdapter.currentList, mFunction != 2),
                            VideoListUtils.getVideoPosition(position, mFunction != 2)
                        )
                        ContextCompat.startForegroundService(
                            requireContext(),
                            Intent(requireContext(), AudioPlayService::class.java)
                        )
                        requireActivity().sendBroadcast(Intent("com.fenvaro.videoconfig.CLICK_START_AUDIO_PLAY"))
                        return
                    }
                    playerManager.setPlaylist(
                        VideoListUtils.getVideos(mVideoAdapter.currentList, mFunction != 2),
                        VideoListUtils.getVideoPosition(position, mFunction != 2)
                    )
                    requireActivity().sendBroadcast(Intent("com.fenvaro.videoconfig.CLICK_START_AUDIO_PLAY"))
                    return
                }
                // Without overlay permission, a dialog explains the need, and OK opens the system
                // permission request; playback does not start in that case.
                val dialog = AlertDialog.Builder(requireContext(), R.style.DialogTheme)
                    .setTitle(R.string.float_permission_title)
                    .setMessage(R.string.float_permission_message)
                    .setCancelable(true)
                    .setNegativeButton(getString(android.R.string.cancel)) { dialogInterface, _ ->
                        dialogInterface.dismiss()
                    }
                    .setPositiveButton(getString(android.R.string.ok)) { dialogInterface, _ ->
                        dialogInterface.dismiss()
                        FloatWindowPermission.requestPermission(requireContext())
                    }
                    .create()
                dialog.show()
                // Button colours are set after show(), because AlertDialog returns null from
                // getButton until the dialog has been shown.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    ?.setTextColor(ContextCompat.getColor(requireContext(), R.color.dialog_positive))
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                    ?.setTextColor(ContextCompat.getColor(requireContext(), R.color.dialog_negative))
            }
        }
    }

    /**
     * Up button. With no search key and no earlier library screen, the whole activity finishes;
     * otherwise the normal back press runs, which in folder and search modes reaches the callback
     * from setupBackCallback.
     */
    private fun handleBack() {
        if (TextUtils.isEmpty(mSearchKey) && !LibraryNavigation.canGoBack()) {
            requireActivity().finish()
            return
        }
        requireActivity().onBackPressed()
    }

    /**
     * The callback is enabled only in folder and search modes and is tied to the view lifecycle,
     * so it goes away with the view. It resets the title and pops every back stack entry, because
     * a null name with the inclusive flag clears the whole stack.
     */
    private fun setupBackCallback() {
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(mFunction == 1 || mFunction == 2) {
                override fun handleOnBackPressed() {
                    requireActivity()
                    if (view != null) {
                        parentFragment
                    }
                    if (activity != null && requireActivity() is OnUpdateUIListener) {
                        (requireActivity() as OnUpdateUIListener).onUpdateTitle(getString(R.string.video))
                    }
                    if (view != null && parentFragment is OnUpdateUIListener) {
                        (parentFragment as OnUpdateUIListener).onUpdateTitle(getString(R.string.video))
                    }
                    parentFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                }
            }
        )
    }

    private fun updateVideoList(videos: List<MediaInfo>) {}

    /**
     * The parameters go into the shared view model first, so mRenameLauncher can retry after a
     * consent screen. SD card files are renamed directly to name plus "." plus extension, for
     * example "clip" and "mp4" give "clip.mp4". On success the store, the player and the type-1
     * bookkeeping are updated. A null video only records the fields.
     */
    private fun renameVideoFile(video: MediaInfo?, newName: String, position: Int) {
        mVideoLibraryViewModel.renamePosition = position
        mVideoLibraryViewModel.renameVideo = video
        mVideoLibraryViewModel.renameTitle = newName
        if (video != null) {
            if (SdCardHelper.isSdCardPath(video.path)) {
                val file = File(video.folderPath, video.displayName)
                val fileName = newName + "." + video.extension
                if (SdCardHelper.renameFile(requireContext(), file.path, fileName)) {
                    mVideoStoreViewModel.renameVideo(video, newName)
                    PlayerManager.getInstance(requireActivity().applicationContext).renameVideo(video, newName)
                    operationList(1, mutableListOf(video))
                    Toast.makeText(requireContext(), R.string.rename_success, Toast.LENGTH_SHORT).show()
                    return
                }
                Toast.makeText(requireContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show()
                return
            }
            // Other files are renamed through MediaFileManager on the IO dispatcher. Failure
            // toasts are posted to the main thread and skipped when the fragment has no context by
            // then.
            MainScope().launch(Dispatchers.IO) {
                MediaFileManager.rename(
                    requireContext(),
                    MediaType.VIDEO,
                    video.id,
                    video.folderPath,
                    newName,
                    video.title,
                    video.extension,
                    object : OperationListener {
                        override fun onFailed(type: OperationType, e: Exception, intent: PendingIntent?, list: List<FileBean>?) {
                            // Writing another app's file needs the user's consent first.
                            if (intent != null) {
                                mRenameLauncher.launch(IntentSenderRequest.Builder(intent.intentSender).build())
                            } else {
                                MainScope().launch {
                                    context?.let { Toast.makeText(it, R.string.operation_failed, Toast.LENGTH_SHORT).show() }
                                }
                            }
                        }

                        override fun onCancelled(type: OperationType, fileBeans: List<FileBean>) {
                            MainScope().launch {
                                context?.let { Toast.makeText(it, R.string.operation_failed, Toast.LENGTH_SHORT).show() }
                            }
                        }

                        // The resulting file beans are passed along, so the bookkeeping can see
                        // the renamed entries.
                        override fun onSuccess(type: OperationType, fileBeans: List<FileBean>) {
                            operationList(1, mutableListOf(video), fileBeans)
                        }
                    }
                )
            }
        }
    }

    /**
     * Reads the host bar's current display options. If home-as-up and show-home are both already
     * on, the host owns them and nothing changes. Otherwise the back arrow is shown only in folder
     * mode (1) and search mode (2).
     */
    private fun updateActionBarDisplay() {
        val appCompatActivity = activity as? AppCompatActivity
        if (appCompatActivity != null) {
            val actionBar = appCompatActivity.supportActionBar
            if (actionBar != null) {
                val homeAsUp = actionBar.displayOptions and ActionBar.DISPLAY_HOME_AS_UP
                val showHome = actionBar.displayOptions and ActionBar.DISPLAY_SHOW_HOME
                mHasActionBarOverride = homeAsUp != 0 && showHome != 0
                if (!mHasActionBarOverride) {
                    val showBack = mFunction == 1 || mFunction == 2
                    actionBar.setDisplayHomeAsUpEnabled(showBack)
                    actionBar.setDisplayShowHomeEnabled(showBack)
                }
            }
        }
    }

    /**
     * The title depends on the mode: folder mode shows the last path segment, for example
     * "/storage/emulated/0/Movies" gives "Movies", and search mode shows the query or the search
     * label when the query is empty. The activity and a parent fragment can both receive it.
     */
    private fun updateToolbarTitle() {
        if (requireActivity() is OnUpdateUIListener) {
            val listener = requireActivity() as OnUpdateUIListener
            when (mFunction) {
                1 -> listener.onUpdateTitle(File(mSearchKey).name)
                2 -> listener.onUpdateTitle(
                    if (TextUtils.isEmpty(mSearchKey)) getString(R.string.search) else mSearchKey
                )
                3 -> listener.onUpdateTitle(getString(R.string.private_video))
                else -> listener.onUpdateTitle(getString(R.string.video))
            }
        }
        if (view != null && parentFragment is OnUpdateUIListener) {
            val listener = parentFragment as OnUpdateUIListener
            when (mFunction) {
                1 -> listener.onUpdateTitle(File(mSearchKey).name)
                2 -> listener.onUpdateTitle(
                    if (TextUtils.isEmpty(mSearchKey)) getString(R.string.search) else mSearchKey
                )
                3 -> listener.onUpdateTitle(getString(R.string.private_video))
                else -> listener.onUpdateTitle(getString(R.string.video))
            }
        }
    }

    /**
     * Keeps background and floating playback in step with removed videos. If the audio service is
     * playing, the videos leave its list, and an empty current video broadcasts the exit-audio
     * action.
     */
    private fun removeFromAudioPlaylist(videos: List<MediaInfo>) {
        val playerManager = PlayerManager.getInstance(requireActivity().applicationContext)
        val audioService = AudioPlayService.getInstance()
        if (audioService != null && audioService.isPlaying()) {
            playerManager.removeVideos(videos.toMutableList())
            if (playerManager.currentVideo == null) {
                requireContext().sendBroadcast(Intent("com.fenvaro.videoconfig.MSG_EXIT_AUDIO_PLAY"))
                return
            }
        } else {
            // With neither audio nor floating playback running, the only link left is the stored
            // last-played video. It is cleared on the IO dispatcher if it is among the removed
            // ones.
            if (!playerManager.isFloatingPlaying()) {
                MainScope().launch(Dispatchers.IO) {
                    val lastVideo = mVideoStoreViewModel.getLastPlayedVideo(false)
                    if (lastVideo != null) {
                        for (video in videos) {
                            if (lastVideo.id == video.id) {
                                playerManager.clearLastPlayed()
                            }
                        }
                    }
                }
                return
            }
            // A floating player losing its current video is stopped, closed through the operator,
            // released and reset.
            playerManager.removeVideos(videos.toMutableList())
            if (playerManager.currentVideo == null) {
                playerManager.setPlaying(false)
                playerManager.setFloatingPlaying(false)
                mVideoOperator?.exitFloatingPlayer(requireActivity().application, true)
                playerManager.release()
                playerManager.reset()
            }
        }
    }

    /**
     * Colours the whole title text. A null mode is ignored.
     */
    private fun setActionModeTitle(title: String, mode: ActionMode?) {
        val spannableTitle = SpannableString(title)
        spannableTitle.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.action_mode_title)),
            0, spannableTitle.length, 33
        )
        mode?.title = spannableTitle
    }

    /**
     * Hands copies of both lists to FileOperationHelper, with the current list reduced to video
     * rows. The type codes used by callers are 0 for delete, 1 for rename, 2 for encrypt and 3 for
     * decrypt; fileBeans defaults to an empty list.
     */
    private fun operationList(
        type: Int,
        operateList: List<MediaInfo>,
        fileBeans: List<FileBean> = ArrayList()
    ): List<MediaInfo> {
        val operateVideos = ArrayList<MediaInfo>()
        operateVideos.addAll(operateList)
        val currentVideos = ArrayList<MediaInfo>()
        currentVideos.addAll(VideoListUtils.getVideos(mVideoAdapter.currentList, mFunction != 2))
        return FileOperationHelper.handleOperation(requireContext(), type, operateVideos, currentVideos, fileBeans)
    }

    /**
     * Fills the shared empty-state layout with the no-video icon and text. The load handlers only
     * toggle its visibility.
     */
    private fun setupEmptyView() {
        mBinding.layoutEmpty.ivEmpty.background = ContextCompat.getDrawable(requireContext(), R.drawable.ic_no_video)
        mBinding.layoutEmpty.tvEmpty.text = getString(R.string.no_video)
    }

    /**
     * Grid is the starting layout: two columns, vertical, with full-width rows decided by the
     * adapter's item type. onViewTypeChanged rebuilds the same span rule when switching back to
     * grid.
     */
    private fun setupRecyclerView() {
        val recyclerView = mBinding.rvVideo
        recyclerView.setHasFixedSize(true)
        recyclerView.addItemDecoration(SpacingItemDecoration(requireContext(), R.dimen.video_item_spacing))
        recyclerView.itemAnimator = androidx.recyclerview.widget.DefaultItemAnimator()
        mVideoAdapter = VideoAdapter(requireContext())
        val gridLayoutManager = GridLayoutManager(requireContext(), 2, RecyclerView.VERTICAL, false)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Item types 2 and 3 take the full row.
                if (mVideoAdapter.getItemViewType(position) != 2 &&
                    mVideoAdapter.getItemViewType(position) != 3
                ) {
                    return 1
                }
                return 2
            }
        }
        recyclerView.adapter = mVideoAdapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Any scroll state change, such as a user drag, clears the flag, so later list
                // updates do not pull the user back to the top.
                mVideoLibraryViewModel.isScrollToTop = false
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // canScrollVertically(-1) is false only at the very top, so the activity is told
                // "at top" only there and only outside select mode. Only the activity is told
                // here, not a parent fragment.
                if (activity != null && requireActivity() is OnUpdateUIListener) {
                    (requireActivity() as OnUpdateUIListener).onUpdateScrollState(
                        !mSelectMode && !recyclerView.canScrollVertically(-1)
                    )
                }
                super.onScrolled(recyclerView, dx, dy)
            }
        })
        recyclerView.layoutManager = gridLayoutManager

        // The tracker id is TAG. Keys are MediaInfo items, resolved by the adapter's key provider
        // and item lookup, and VideoListSelectionConfig decides which rows can be selected.
        val tracker = SelectionTracker.Builder(
            TAG,
            mBinding.rvVideo,
            VideoAdapter.SelectionListener(mVideoAdapter),
            VideoAdapter.RecyclerCallback(mBinding.rvVideo),
            StorageStrategy.createParcelableStorage(MediaInfo::class.java)
        ).withSelectionPredicate(VideoListSelectionConfig())
            .build()
        // Keeps the ActionMode and the adapter's select mode in step with the selection. The first
        // selection opens the bar, titled for example "1/12", and moves the adapter from
        // "no_select_mode" or "un_select_mode" to "select_mode". Emptying the selection while the
        // bar is open keeps it, titled "0/12", and marks "un_select_mode". Emptying it after the
        // bar has closed returns "select_mode" to "no_select_mode".
        tracker.addObserver(object : SelectionTracker.SelectionObserver<MediaInfo>() {
            override fun onSelectionChanged() {
                super.onSelectionChanged()
                val videoCount = VideoListUtils.getVideoCount(mVideoAdapter.itemCount, mFunction != 2)
                val selectedCount = mVideoTracker.selection.size()
                if (!mVideoTracker.selection.isEmpty) {
                    if (mActionMode == null) {
                        // The host must be an AppCompatActivity for the support ActionMode; any
                        // other host makes this cast throw.
                        mActionMode = (requireActivity() as AppCompatActivity)
                            .startSupportActionMode(mActionModeCallback)
                    }
                    val menu = mActionMode?.menu
                    if (menu != null) {
                        MenuHelper.updateSelectAllMenu(menu, requireContext(), selectedCount == videoCount)
                    }
                    setActionModeTitle("$selectedCount/$videoCount", mActionMode)
                    if (mVideoAdapter.selectMode != "no_select_mode" &&
                        mVideoAdapter.selectMode != "un_select_mode"
                    ) {
                        return
                    }
                    mVideoAdapter.selectMode = "select_mode"
                    return
                }
                if (mActionMode == null) {
                    if (mVideoAdapter.selectMode == "select_mode") {
                        mVideoAdapter.selectMode = "no_select_mode"
                        return
                    }
                } else {
                    val menu = mActionMode?.menu
                    if (menu != null) {
                        MenuHelper.updateSelectAllMenu(menu, requireContext(), selectedCount == videoCount)
                    }
                    setActionModeTitle("$selectedCount/$videoCount", mActionMode)
                    if (mVideoAdapter.selectMode == "select_mode") {
                        mVideoAdapter.selectMode = "un_select_mode"
                    }
                }
            }
        })
        mVideoTracker = tracker
        val adapter = mVideoAdapter
        // The adapter gets the tracker, for drawing selection state, and the click listener only
        // after the tracker has been built.
        adapter.setSelectionTracker(mVideoTracker)
        adapter.setListener(mVideoItemListener)
    }

    /**
     * Used when a password already exists. Only a dialog result of 1 starts encryption.
     */
    private fun showEncryptConfirmDialog(video: MediaInfo) {
        SelectionHelper.showEncryptDialog(parentFragmentManager, object : DialogCallback<Int> {
            override fun onResult(result: Int) {
                if (result == 1) {
                    encryptVideo(video)
                }
            }
        })
    }

    /**
     * Creates the view models and attaches every observer to the view lifecycle, so they are
     * recreated with each view. isScrollToTop is set so the first non-empty load jumps to the top.
     */
    private fun initViewModels() {
        mVideoStoreViewModel = ViewModelProvider(
            requireActivity(),
            VideoStoreViewModelFactory(requireActivity().application)
        ).get(mSearchKey, VideoStoreViewModel::class.java)

        mVideoLibraryViewModel = ViewModelProvider(
            requireActivity(),
            VideoLibraryViewModelFactory(requireActivity().application)
        ).get(VideoLibraryViewModel::class.java)
        mVideoLibraryViewModel.isScrollToTop = true

        requireContext().playerDataStore.data.asLiveData().observe(viewLifecycleOwner) { preferences ->
            onLastPlayedLoaded(preferences)
        }

        // A folder key loads and observes folder videos. The private screen observes the full
        // video list without loading here, and its load comes from onSortOrderChanged. Search runs
        // the query and observes its results. An empty key observes all videos.
        if (!TextUtils.isEmpty(mSearchKey)) {
            if (mFunction != 2) {
                if (mFunction != 3) {
                    mVideoStoreViewModel.loadFolderVideos(mSearchKey, mSortOption, mFunction == 3)
                    mVideoStoreViewModel.folderVideos.observe(viewLifecycleOwner) { list ->
                        onVideosLoaded(list)
                    }
                } else {
                    mVideoStoreViewModel.videos.observe(viewLifecycleOwner) { list ->
                        onEncryptedLoaded(list)
                    }
                }
            } else {
                mVideoStoreViewModel.searchVideos(mSearchKey, mSortOption, mFunction == 3)
                mVideoStoreViewModel.searchResult.observe(viewLifecycleOwner) { list ->
                    onSearchListLoaded(list)
                }
            }
        } else {
            mVideoStoreViewModel.videos.observe(viewLifecycleOwner) { list ->
                onVideoListLoaded(list)
            }
        }

        mVideoStoreViewModel.deleteResult.observe(viewLifecycleOwner) { result ->
            onDeleteResult(result)
        }
        mVideoLibraryViewModel.sortRefresh.observe(viewLifecycleOwner) { refresh ->
            onSortRefreshChanged(refresh)
        }
        mVideoLibraryViewModel.viewTypeLiveData.observe(viewLifecycleOwner) { viewType ->
            onViewTypeChanged(viewType)
        }
        mVideoLibraryViewModel.permissionVisible.observe(viewLifecycleOwner) { visible ->
            onPermissionVisibleChanged(visible)
        }
        mBinding.layoutPermission.btnPermission.setOnClickListener { view ->
            onPermissionClick(view)
        }

        // Restores the playing highlight from the player's stored last id. The coroutine runs
        // after onViewCreated returns, because Dispatchers.Main posts it.
        lifecycleScope.launch(Dispatchers.Main) {
            val lastPlayId = PlayerManager.getInstance(requireActivity().applicationContext).getLastPlayId()
            mVideoAdapter.setPlayingId(lastPlayId)
        }

        mVideoStoreViewModel.encryptResult.observe(viewLifecycleOwner) { result ->
            onEncryptResult(result)
        }
        mVideoLibraryViewModel.decryptedVideo.observe(viewLifecycleOwner) { pair ->
            onVideoDecrypted(pair)
        }
    }

    /**
     * The preference key depends on whether this is the private screen. A missing value becomes
     * -1, so no row is highlighted, and the search screen ignores the value entirely.
     */
    private fun onLastPlayedLoaded(preferences: Preferences) {
        val lastPlayId = preferences[longPreferencesKey(
            if (mFunction != 3) "last_play_video_id" else "last_play_encrypted_video_id"
        )]
        val id = lastPlayId ?: -1L
        if (mFunction != 2) {
            mVideoAdapter.setPlayingId(id)
        }
    }

    /**
     * Initial search results always hide the empty layout and never show the no-result text;
     * onSearchResults handles that text for later queries.
     */
    private fun onSearchListLoaded(list: List<MediaInfo>) {
        mBinding.layoutEmpty.root.visibility = View.GONE
        mVideoAdapter.submitList(VideoListUtils.groupVideos(list, mFunction != 2))
        mVideoAdapter.setSearchKey(mSearchKey)
    }

    /**
     * The scroll runs in submitList's completion callback, so it acts on the list after the diff
     * has been applied.
     */
    private fun onEncryptedLoaded(list: List<MediaInfo>) {
        mBinding.layoutEmpty.root.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        mVideoAdapter.submitList(VideoListUtils.groupVideos(list, mFunction != 2)) {
            scrollToTopIfReady(list)
        }
    }

    private fun onVideosLoaded(list: List<MediaInfo>) {
        mBinding.layoutEmpty.root.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        mVideoAdapter.submitList(VideoListUtils.groupVideos(list, mFunction != 2)) {
            scrollToTopIfReady(list)
        }
    }

    private fun onVideoListLoaded(list: List<MediaInfo>) {
        mBinding.layoutEmpty.root.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        mVideoAdapter.submitList(VideoListUtils.groupVideos(list, mFunction != 2)) {
            scrollToTopIfReady(list)
        }
    }

    /**
     * An empty list never scrolls. Removing before posting means several loads in quick succession
     * scroll only once, and after onDestroyView the null handler makes this a no-op.
     */
    private fun scrollToTopIfReady(list: List<MediaInfo>) {
        if (!list.isEmpty()) {
            mHandler?.removeCallbacks(mRefreshRunnable)
            mHandler?.post(mRefreshRunnable)
        }
    }

    /**
     * An empty query clears the list without showing the no-result text. Otherwise that text
     * follows whether the result list is empty.
     */
    private fun onSearchResults(list: List<MediaInfo>) {
        mBinding.layoutEmpty.root.visibility = View.GONE
        if (mSearchKey.isEmpty()) {
            mVideoAdapter.submitList(ArrayList())
        } else {
            mBinding.tvSearchEmpty.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
            mVideoAdapter.submitList(VideoListUtils.groupVideos(list, mFunction != 2))
            mVideoAdapter.setSearchKey(mSearchKey)
        }
    }

    /**
     * Result codes from the store: null means deleted. A PendingIntent on Android 11 and later
     * means consent is needed and goes to mDeleteLauncher. Any other non-null result is ignored on
     * 11 and later and shows a failure toast before that.
     */
    private fun onDeleteResult(result: Any?) {
        if (result != null) {
            if (Build.VERSION.SDK_INT >= 30) {
                if (result is PendingIntent) {
                    try {
                        mDeleteLauncher.launch(IntentSenderRequest.Builder(result.intentSender).build())
                        return
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return
                    }
                }
                return
            }
            Toast.makeText(requireContext(), R.string.failed, Toast.LENGTH_SHORT).show()
            return
        }
        // After a direct success the toast shows, the bar closes and the selection clears.
        Toast.makeText(requireContext(), R.string.delete_success, Toast.LENGTH_SHORT).show()
        updateVideoList(mVideoLibraryViewModel.deleteList)
        mActionMode?.finish()
        mVideoTracker.clearSelection()
    }

    /**
     * Same result codes as onDeleteResult. A PendingIntent on Android 11 and later goes to
     * mEncryptPermissionLauncher, and null shows the encrypt success toast.
     */
    private fun onEncryptResult(result: Any?) {
        if (result != null) {
            if (Build.VERSION.SDK_INT >= 30) {
                if (result is PendingIntent) {
                    try {
                        mEncryptPermissionLauncher.launch(IntentSenderRequest.Builder(result.intentSender).build())
                        return
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return
                    }
                }
                return
            }
            Toast.makeText(requireContext(), R.string.failed, Toast.LENGTH_SHORT).show()
            return
        }
        Toast.makeText(requireContext(), R.string.encrypt_success, Toast.LENGTH_SHORT).show()
    }

    /**
     * The earlier sortOrder observers are removed before the new one is added, so only one
     * observer holding the latest refresh flag is attached. The new observer is given the current
     * order as soon as the view is active.
     */
    private fun onSortRefreshChanged(refresh: Boolean) {
        mVideoLibraryViewModel.sortOrder.removeObservers(viewLifecycleOwner)
        mVideoLibraryViewModel.sortOrder.observe(viewLifecycleOwner) { sortOrder ->
            onSortOrderChanged(refresh, sortOrder)
        }
    }

    /**
     * Always stores the new order. Only when refresh is true does it reload: folder mode reloads
     * the folder, a keyed private screen and the no-key default screen reload all videos, search
     * re-runs the query, and search with an empty query shows an empty list.
     */
    private fun onSortOrderChanged(refresh: Boolean, sortOrder: Pair<String, Boolean>) {
        mSortOption = sortOrder
        if (refresh) {
            if (!TextUtils.isEmpty(mSearchKey)) {
                if (mFunction != 2) {
                    if (mFunction != 3) {
                        mVideoStoreViewModel.loadFolderVideos(mSearchKey, sortOrder, mFunction == 3)
                    } else {
                        mVideoStoreViewModel.loadVideos(sortOrder, mFunction == 3)
                    }
                } else {
                    mVideoStoreViewModel.searchVideos(mSearchKey, sortOrder, mFunction == 3)
                }
            } else if (mFunction == 2) {
                mBinding.layoutEmpty.root.visibility = View.GONE
                mVideoAdapter.submitList(ArrayList())
            } else {
                mVideoStoreViewModel.loadVideos(sortOrder, mFunction == 3)
            }
        }
    }

    /**
     * Acts only when the new type differs from the adapter's. 0 installs a vertical list, and 1
     * installs a two-column grid with the same full-width rule as setupRecyclerView. Any other
     * value changes no layout but is still stored on the adapter.
     */
    private fun onViewTypeChanged(viewType: Int?) {
        if (viewType == null || viewType != getViewType()) {
            if (viewType == null || viewType != 1) {
                if (viewType != null && viewType == 0) {
                    mBinding.rvVideo.layoutManager =
                        LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
                }
            } else {
                val gridLayoutManager = GridLayoutManager(requireContext(), 2, RecyclerView.VERTICAL, false)
                gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        if (mVideoAdapter.getItemViewType(position) != 2 &&
                            mVideoAdapter.getItemViewType(position) != 3
                        ) {
                            return 1
                        }
                        return 2
                    }
                }
                mBinding.rvVideo.layoutManager = gridLayoutManager
            }
            mVideoAdapter.viewType = viewType!!
        }
    }

    /**
     * Shows the permission prompt layout whenever the shared view model says so.
     */
    private fun onPermissionVisibleChanged(visible: Boolean) {
        mBinding.layoutPermission.root.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun onPermissionClick(view: View) {
        requireActivity()
    }

    /**
     * Only the MediaInfo half of the pair is used. The restored video leaves the playlists and
     * goes through the type-3 bookkeeping.
     */
    private fun onVideoDecrypted(pair: Pair<*, MediaInfo>) {
        removeFromAudioPlaylist(mutableListOf(pair.second))
        updateVideoList(arrayListOf(pair.second))
        operationList(3, mutableListOf(pair.second))
    }

    /**
     * TAG is also the SelectionTracker id used in setupRecyclerView.
     */
    companion object {
        @JvmField
        val TAG: String = VideoListFragment::class.java.simpleName

        @JvmStatic
        @JvmOverloads
        fun newInstance(key: String = "", function: Int = 0, config: VideoConfig? = null): VideoListFragment {
            val fragment = VideoListFragment()
            val bundle = Bundle()
            bundle.putString("key", key)
            bundle.putInt("function", function)
            bundle.putParcelable("video_config_bean", config)
            fragment.arguments = bundle
            return fragment
        }
    }
}
