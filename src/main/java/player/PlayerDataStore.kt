package player

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import videomedia.MediaInfo

private val stores = HashMap<String, DataStore<Preferences>>()

/** The video player's stored state: the ids of the videos last played, library and private. */
val Context.playerDataStore: DataStore<Preferences>
    get() = synchronized(stores) {
        val file = applicationContext.preferencesDataStoreFile("player")
        stores.getOrPut(file.path) { PreferenceDataStoreFactory.create { file } }
    }

/** Keeps the video as the last played one of the library or of the private videos. */
fun saveLastPlayed(context: Context, video: MediaInfo) {
    CoroutineScope(Dispatchers.IO).launch {
        context.playerDataStore.edit {
            it[longPreferencesKey(if (video.isPrivate) "last_play_encrypted_video_id" else "last_play_video_id")] = video.id
        }
    }
}
