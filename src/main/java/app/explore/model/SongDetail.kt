/*
 * Parses song detail JSON into nullable fields and turns them into either SongOptions or a style
 * description. fromJson wraps Gson and returns null after logging the input if parsing throws.
 * getDescriptionsFor uses the model name to choose between the built options and the raw
 * descriptions text.
 */
package app.explore.model

import android.util.Log
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class SongDetail(
    @SerializedName("lyrics") val lyrics : String? = null,
    @SerializedName("lyrics_parts") val lyricsParts : String? = null,
    @SerializedName("descriptions") val descriptions : String? = null,
    @SerializedName("gender") val gender : String? = null,
    @SerializedName("timbre") val timbre : String? = null,
    @SerializedName("genre") val genre : String? = null,
    @SerializedName("emotion") val emotion : String? = null,
    @SerializedName("instrument") val instrument : String? = null
) {

    companion object {
        fun fromJson(string : String?) : SongDetail? {
            return try {
                // Gson returns null for null input, so a null string yields null without reaching
                // the catch.
                Gson().fromJson(string, SongDetail::class.java)
            } catch (e: Exception) {
                Log.d("xxx", "SongDetail: error=$e, string=$string")
                null
            }
        }

        fun toJson(songDetail: SongDetail?): String {
            return Gson().toJson(songDetail)
        }
    }


    fun buildOptions() : SongOptions {
        // Every missing field becomes "Auto". Arguments are passed by position, so their order
        // must match the SongOptions constructor.
        return SongOptions(gender ?: "Auto", timbre ?: "Auto", genre ?: "Auto", emotion ?: "Auto", instrument ?: "Auto")
    }

    /**
     * Only "Ve4.3", which is LyricData's default model, builds the style from the options. Any
     * other model, including null, returns descriptions, or "" when descriptions is absent.
     */
    fun getDescriptionsFor(model : String?) : String {
        return when (model) {
            "Ve4.3" -> buildOptions().toStyle()
            else -> descriptions ?: ""
        }
    }

    override fun toString(): String {
        return "SongDetail(lyrics=$lyrics, lyrics_parts=$lyricsParts, descriptions=$descriptions, gender=$gender, timbre=$timbre, genre=$genre, emotion=$emotion, instrument=$instrument)"
    }

}
