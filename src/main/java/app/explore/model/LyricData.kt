/*
 * Bundles lyrics with their SongOptions, title, model, id, url and remix flag. toJson turns an
 * instance into JSON.
 */
package app.explore.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class LyricData(
    @SerializedName("lyrics") val lyrics: String = "",
    @SerializedName("descriptions") val descriptions: SongOptions = SongOptions(),
    @SerializedName("title") val title: String = "",
    @SerializedName("genType") val genType: String = "mixed",
    @SerializedName("model") val model : String = "Ve4.3",
    @SerializedName("style") val styles : String = descriptions.toStyle(),
    @SerializedName("id") val id : String = "",
    @SerializedName("url") val url : String = "",
    @SerializedName("isRemix") val isRemix : Boolean = false
) {
    companion object {
        /**
         * Gson writes the string "null" when lyricData is null.
         */
        fun toJson(lyricData: LyricData?): String {
            return Gson().toJson(lyricData)
        }
    }

}
