package library

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import videomedia.MediaInfo

/**
 * The state of the library's pages: whether they are shown, their items and columns, the list's
 * view type and sort, and the videos a running operation (delete, rename, encrypt) works on.
 */
class VideoLibraryViewModel(application: Application) : AndroidViewModel(application) {
    private val active = MutableLiveData(false)
    private val videos = MutableLiveData<List<*>>()
    private val spanCount = MutableLiveData<Int?>(1)
    val deleteList: MutableList<MediaInfo> = ArrayList()
    val encryptList: MutableList<MediaInfo> = ArrayList()
    val encryptedPaths: MutableList<String> = ArrayList()
    var renameVideo: MediaInfo? = null
    var renameTitle: String = ""
    var renamePosition: Int = -1
    var isScrollToTop: Boolean = false

    /** The lists load as soon as they are shown, in the sort of sortOrder. */
    val sortRefresh: LiveData<Boolean> = MutableLiveData(true)
    val sortOrder = MutableLiveData(Pair("date_modified", false))

    /** 0: a list, 1: a grid, as the lists start. */
    val viewTypeLiveData = MutableLiveData<Int?>(1)
    val permissionVisible: LiveData<Boolean> = MutableLiveData(false)
    val decryptedVideo = MutableLiveData<Pair<*, MediaInfo>>()
    val page = MutableLiveData(0)
    val operationFinished = MutableLiveData(true)
    val operationSuccess = MutableLiveData<Boolean>()
    val progress = MutableLiveData(0)

    fun addEncryptedPath(path: String) {
        encryptedPaths.add(path)
    }

    fun changeViewType(viewType: Int) {
        viewTypeLiveData.value = viewType
    }

    fun changeSortOrder(column: String, ascending: Boolean, isFolder: Boolean, isPrivate: Boolean) {
        sortOrder.value = Pair(column, ascending)
    }

    fun switchPage(page: Int) {
        this.page.value = page
    }

    fun setOperationFinished(finished: Boolean) {
        operationFinished.value = finished
    }

    fun setOperationSuccess(success: Boolean) {
        operationSuccess.value = success
    }

    fun setProgress(progress: Int) {
        this.progress.value = progress
    }

    fun onVideoDecrypted(uri: Any?, video: MediaInfo) {
        decryptedVideo.value = Pair(uri, video)
    }

    fun setActive(active: Boolean) {
        this.active.value = active
    }

    fun getVideos(): LiveData<List<*>> = videos

    fun getSpanCount(): LiveData<Int?> = spanCount
}

class VideoLibraryViewModelFactory(private val application: Application) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = VideoLibraryViewModel(application) as T
}
