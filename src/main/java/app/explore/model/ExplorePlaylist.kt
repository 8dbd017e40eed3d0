/*
 * Describes one explore playlist read from snake_case JSON keys. type is the field that
 * ExploreList's QueryComparator ranks on, and the author and description fields may be null.
 */
package app.explore.model

import com.google.gson.annotations.SerializedName

data class ExplorePlaylist(
    @SerializedName("type") val type: String = "",
    @SerializedName("cover") val cover: String = "",
    @SerializedName("author_id") val authorId : String? = null,
    @SerializedName("author_name") val authorName : String? = null,
    @SerializedName("author_picture") val authorPicture : String? = null,
    @SerializedName("description") val description: String? = null
) {
    companion object {}

    override fun toString(): String {
        return "ExplorePlaylist(type=$type, cover=$cover, author_id=$authorId, author_name=$authorName, author_picture=$authorPicture, description=$description)"
    }
}
