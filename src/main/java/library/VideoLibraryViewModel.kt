package library

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/** The state of the library's pages: whether they are shown, their items and columns. */
class VideoLibraryViewModel(application: Application) : AndroidViewModel(application) {
    private val active = MutableLiveData(false)
    private val videos = MutableLiveData<List<*>>()
    private val spanCount = MutableLiveData<Int?>(1)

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
