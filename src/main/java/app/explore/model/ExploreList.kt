/*
 * Holds the explore screen's content: five song lists and four playlist lists, each defaulting to
 * empty when constructed without that argument. sortGlobal reorders only the global playlists,
 * ranking them with QueryComparator against a label that MusicTag.labelFor derives from a language
 * code.
 */
package app.explore.model

import com.google.gson.annotations.SerializedName
import explore.ExploreSong as Song
import music.catalog.MusicTag

data class ExploreList(
    @SerializedName("trending") val trending: List<Song> = listOf(),
    @SerializedName("hotSongs") val hotSongs: List<Song> = listOf(),
    @SerializedName("popularSongs") val popularSongs: List<Song> = listOf(),
    @SerializedName("newSongs") val newSongs: List<Song> = listOf(),
    @SerializedName("recommended") val recommended: List<Song> = listOf(),
    @SerializedName("genres") val genres: List<ExplorePlaylist> = listOf(),
    @SerializedName("emotions") val emotions: List<ExplorePlaylist> = listOf(),
    @SerializedName("instruments") val instruments: List<ExplorePlaylist> = listOf(),
    @SerializedName("global") val global: List<ExplorePlaylist> = listOf()
) {
    /**
     * Returns a new sorted list and leaves global unchanged. sortedWith is stable, so equal scores
     * keep their input order. For example, types [rock, instrumental, label] come back as
     * [instrumental, label, rock].
     */
    fun sortGlobal(lang: String): List<ExplorePlaylist> {
        val query = MusicTag.labelFor(lang)
        return global.sortedWith(QueryComparator(query))
    }

    override fun toString(): String {
        // Song lists print only their sizes, while playlist lists print every element through
        // ExplorePlaylist.toString.
        return "ExploreList4(trending=${trending.size}, hotSongs=${hotSongs.size}, popularSongs=${popularSongs.size}, newSongs=${newSongs.size}, recommended=${recommended.size}, genres=$genres, emotions=$emotions, instruments=$instruments, global=$global)"
    }

    // Orders instrumental playlists first, then the one matching the language label, then the rest
    class QueryComparator(private val query: String) : Comparator<ExplorePlaylist> {
        /**
         * Scores each type as 0 for instrumental, 1 for the query label and 2 for anything else,
         * then compares the scores. If the query equals the instrumental name, the first branch
         * wins and the score is 0.
         */
        override fun compare(first: ExplorePlaylist, second: ExplorePlaylist): Int {
            val score1 = when (first.type) {
                MusicTag.Instrumental.apiName -> 0
                query -> 1
                else -> 2
            }
            val score2 = when (second.type) {
                MusicTag.Instrumental.apiName -> 0
                query -> 1
                else -> 2
            }
            return score1.compareTo(score2)
        }
    }
}
