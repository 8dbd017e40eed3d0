package app.explore.model

import com.google.gson.annotations.SerializedName

/**
 * Style choices of an AI song; "Auto" leaves the choice to the generator.
 */
data class SongOptions(
    @SerializedName("gender") val gender: String = "Auto",
    @SerializedName("timbre") val timbre: String = "Auto",
    @SerializedName("genre") val genre: String = "Auto",
    @SerializedName("emotion") val emotion: String = "Auto",
    @SerializedName("instrument") val instrument: String = "Auto"
) {
    // The style text: the chosen values, "Auto" ones left out, joined with commas.
    fun toStyle(): String {
        return listOf(genre, emotion, instrument, timbre, gender)
            .filter { it.isNotBlank() && it != "Auto" }
            .joinToString(", ")
    }
}
