/*
 * Gson model of a song as the music server sends it, mapping the server's snake_case keys to these
 * properties. Every parameter has a default, so Kotlin also gives the class a no-argument
 * constructor, which Gson can use to keep those defaults for keys the JSON leaves out.
 */
package explore

import com.google.gson.annotations.SerializedName

/**
 * A song as the music server sends it (explore lists, section lists, search results).
 */
data class ExploreSong(
    @SerializedName("song_id") val serverDataId: String = "",
    @SerializedName("title") val title: String = "",
    @SerializedName("cover") val cover: String? = null,
    @SerializedName("url") val url: String = "",
    @SerializedName("author_id") val authorId: String = "",
    @SerializedName("author_name") val authorName: String? = null,
    @SerializedName("author_picture") val authorPicture: String? = null,
    @SerializedName("duration") val duration: Int = 0,
    @SerializedName("listen_num") val playCount: Int = 0,
    @SerializedName("model") val model: String? = null,
    @SerializedName("date_added") val dateAdded: Long = 0
) {
    /**
     * Returns the song_id value, which is held in serverDataId.
     */
    fun serverId() = serverDataId
}
