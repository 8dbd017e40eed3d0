/*
 * Wraps a single song id, serialized under the song_id key.
 */
package app.explore.model

import com.google.gson.annotations.SerializedName

data class SongRequest(
    @SerializedName("song_id") var song_id: String
)
