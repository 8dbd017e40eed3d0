/*
 * MusicItem is a Parcelable with no fields: it writes one int marker to a Parcel and, when read
 * back, skips that marker and returns a new empty instance. Its nested types model network results
 * and their data. Head and ApiResponse form a response envelope, Resource carries loading, success
 * or error state, Detail is one song record, and ExploreData groups song lists and category maps.
 * Detail writes itself to a Parcel field by field, and its Parcel constructor must read the fields
 * back in exactly the same order. Nested children are read recursively through the same CREATOR,
 * and nullable nested values are preceded by a 0/1 presence flag.
 */
package com.fenvaro.music.base.net.entity

import android.os.Parcel
import android.os.Parcelable

class MusicItem() : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MusicItem> {
            override fun createFromParcel(parcel: Parcel): MusicItem {
                // The int is read only to move past the marker that writeToParcel writes. Its
                // value is ignored, so every restored MusicItem is a fresh, empty object.
                parcel.readInt()
                return MusicItem()
            }

            override fun newArray(size: Int): Array<MusicItem?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // This single int is the entire payload, and createFromParcel reads exactly one int, so
        // both sides must stay in step.
        dest.writeInt(1)
    }

    data class Head(
        val code: Int,
        val msg: String
    )

    /**
     * Wraps a payload of any type T together with the Head status code and message.
     */
    data class ApiResponse<T>(
        val head: Head,
        val data: T
    )

    /**
     * Because T is declared out, Error and Loading, typed as Resource<Nothing>, can be used
     * wherever any Resource<T> is expected.
     */
    sealed class Resource<out T> {
        data class Success<T>(val data: T) : Resource<T>()
        data class Error(val message: String) : Resource<Nothing>()
        object Loading : Resource<Nothing>()
    }

    data class Detail(
        val rank_date: String = "",
        val yesterday_growth: Int = 0,
        val rank: Int = 0,
        val id: String = "",
        val title: String = "",
        val type: String = "",
        val cover_art: String = "",
        val url: String = "",
        val author_id: String = "",
        val lyrics: String = "",
        val lyrics_parts: String = "",
        val descriptions: String? = null,
        val gen_type: String = "",
        val gender: String = "",
        val timbre: String = "",
        val genre: String = "",
        val emotion: String = "",
        val instrument: String = "",
        val bpm: Int? = 0,
        val duration: Int = 0,
        val is_published: Int = 0,
        val createtime: String = "",
        val updatetime: String = "",
        val date_added: Long = 0,
        val fav_num: Int = 0,
        val listen_num: Int = 0,
        val tos_path: String = "",

        val author_name: String = "",
        val author_picture: String = "",
        val subItems: List<Detail> = emptyList(),
        val subType: SectionType? = null,
        val genType: String = "mixed",
        val model: String = "Ve4.3",
        val serverDataId: String = ""

    ) : Parcelable {
        /**
         * Reads must match writeToParcel one for one. A non-null string field read with !! throws
         * NullPointerException if the parcel holds null at that position. descriptions is the only
         * string read without !!.
         */
        constructor(parcel: Parcel) : this(
            rank_date = parcel.readString()!!,
            yesterday_growth = parcel.readInt(),
            rank = parcel.readInt(),
            id = parcel.readString()!!,
            title = parcel.readString()!!,
            type = parcel.readString()!!,
            cover_art = parcel.readString()!!,
            url = parcel.readString()!!,
            author_id = parcel.readString()!!,
            lyrics = parcel.readString()!!,
            lyrics_parts = parcel.readString()!!,
            descriptions = parcel.readString(),
            gen_type = parcel.readString()!!,
            gender = parcel.readString()!!,
            timbre = parcel.readString()!!,
            genre = parcel.readString()!!,
            emotion = parcel.readString()!!,
            instrument = parcel.readString()!!,
            bpm = if (parcel.readInt() == 0) null else parcel.readInt(),
            duration = parcel.readInt(),
            is_published = parcel.readInt(),
            createtime = parcel.readString()!!,
            updatetime = parcel.readString()!!,
            date_added = parcel.readLong(),
            fav_num = parcel.readInt(),
            listen_num = parcel.readInt(),
            tos_path = parcel.readString()!!,
            author_name = parcel.readString()!!,
            author_picture = parcel.readString()!!,
            subItems = mutableListOf<Detail>().apply {
                // The count written by writeToParcel comes before the children. With a size of 2,
                // two full Detail records are read recursively before the subType flag.
                val size = parcel.readInt()
                repeat(size) {
                    add(Detail.createFromParcel(parcel))
                }
            },
            subType = if (parcel.readInt() == 0) null else SectionType.CREATOR.createFromParcel(parcel),
            genType = parcel.readString()!!,
            model = parcel.readString()!!,
            serverDataId = parcel.readString()!!
        )

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(rank_date)
            parcel.writeInt(yesterday_growth)
            parcel.writeInt(rank)
            parcel.writeString(id)
            parcel.writeString(title)
            parcel.writeString(type)
            parcel.writeString(cover_art)
            parcel.writeString(url)
            parcel.writeString(author_id)
            parcel.writeString(lyrics)
            parcel.writeString(lyrics_parts)
            // descriptions may be null, and writeString accepts null directly, so no presence flag
            // is written for it.
            parcel.writeString(descriptions)
            parcel.writeString(gen_type)
            parcel.writeString(gender)
            parcel.writeString(timbre)
            parcel.writeString(genre)
            parcel.writeString(emotion)
            parcel.writeString(instrument)
            // For a null bpm only 0 is written. For a bpm of 120 the values 1 then 120 are
            // written. The constructor reads the second int only when the flag is nonzero.
            if (bpm == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(bpm)
            }
            parcel.writeInt(duration)
            parcel.writeInt(is_published)
            parcel.writeString(createtime)
            parcel.writeString(updatetime)
            parcel.writeLong(date_added)
            parcel.writeInt(fav_num)
            parcel.writeInt(listen_num)
            parcel.writeString(tos_path)
            parcel.writeString(author_name)
            parcel.writeString(author_picture)
            // The size prefix lets the reader know how many nested records follow.
            parcel.writeInt(subItems.size)
            subItems.forEach { it.writeToParcel(parcel, flags) }
            // Same flag scheme as bpm. SectionType.CREATOR must consume exactly what
            // subType.writeToParcel writes, or every later field is misread.
            if (subType == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                subType.writeToParcel(parcel, flags)
            }
            parcel.writeString(genType)
            parcel.writeString(model)
            parcel.writeString(serverDataId)
        }

        /**
         * Naming the companion CREATOR exposes it as the static CREATOR field that Parcelable
         * requires. It also lets the subItems loop call Detail.createFromParcel directly.
         */
        companion object CREATOR : Parcelable.Creator<Detail> {
            override fun createFromParcel(parcel: Parcel): Detail = Detail(parcel)
            override fun newArray(size: Int): Array<Detail?> = arrayOfNulls(size)
        }
    }

    /**
     * Every list and map defaults to empty, so an ExploreData built without a section holds no
     * items for it instead of needing a null check.
     */
    data class ExploreData(
        val trending: List<Detail> = emptyList(),
        val hotSongs: List<Detail> = emptyList(),
        val popularSongs: List<Detail> = emptyList(),
        val newSongs: List<Detail> = emptyList(),
        val recommended: List<Detail> = emptyList(),
        val genres: Map<String, Category> = emptyMap(),
        val emotions: Map<String, Category> = emptyMap(),
        val instruments: Map<String, Category> = emptyMap(),
        val global: Map<String, Category> = emptyMap()
    )

}
