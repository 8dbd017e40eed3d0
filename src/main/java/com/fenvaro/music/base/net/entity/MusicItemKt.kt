/*
 * Converts explore API models into the app's Category, MusicItem.Detail and Song types, and builds
 * the ordered ChartSection list for the explore screen. ExploreList.toExploreData runs each song
 * list through toDetail and each playlist list through toCategory, keyed by playlist type.
 * toSections then reads that ExploreData: songs go straight into sections, keyed groups pass
 * through toPlaylistDetails, and trending, popular and hot are folded into one rankings section.
 * Every label is resolved from string resources, so toSections needs a Context.
 */
@file:JvmName("MusicItemKt")

package com.fenvaro.music.base.net.entity

import android.content.Context
import music.catalog.GroupLookup
import music.catalog.MusicTag
import app.explore.model.ExploreList
import app.explore.model.ExplorePlaylist
import explore.ExploreSong
import kotlin.random.Random
import model.Song

/**
 * The id is a fresh random Int on every call, so mapping the same playlist twice gives two
 * different ids. Title and type both take the playlist's type, null author fields and description
 * become "", and items stays empty.
 */
fun ExplorePlaylist.toCategory(group: String): Category {
    return Category(
        id = Random.nextInt(),
        title = type,
        type = type,
        group = group,
        cover = cover,
        items = emptyList(),
        authorId = authorId ?: "",
        authorName = authorName ?: "",
        authorPicture = authorPicture ?: "",
        description = description ?: ""
    )
}

/**
 * The id is the negated IdGenerator value as text, so 1234567893 becomes "-1234567893". Null
 * cover, author name, author picture and model become "". Every tag field is fixed to "Auto" and
 * genType to "mixed".
 */
fun ExploreSong.toDetail(): MusicItem.Detail {
    val detail = MusicItem.Detail(
        id = (-IdGenerator.nextId()).toString(),
        title = title,
        cover_art = cover ?: "",
        url = url,
        author_picture = authorPicture ?: "",
        author_name = authorName ?: "",
        duration = duration,
        listen_num = playCount,
        model = model ?: "",
        serverDataId = serverDataId,
        author_id = authorId,
        date_added = dateAdded,
        genre = "Auto",
        timbre = "Auto",
        gender = "Auto",
        emotion = "Auto",
        instrument = "Auto",
        genType = "mixed",
    )
    return detail
}

/**
 * associate keeps the source order, and on duplicate types the last playlist wins. That order is
 * later the order in which toPlaylistDetails lists each group.
 */
fun ExploreList.toExploreData(lang: String): MusicItem.ExploreData {
    val apiRecommended = recommended.map { it.toDetail() }
    val apiTrending = trending.map { it.toDetail() }
    val apiHotSongs = hotSongs.map { it.toDetail() }
    val apiPopularSongs = popularSongs.map { it.toDetail() }
    val apiNewSongs = newSongs.map { it.toDetail() }
    val apiGenres = genres.associate { it.type to it.toCategory("Genres") }
    val apiEmotions = emotions.associate { it.type to it.toCategory("Emotions") }
    val apiInstruments = instruments.associate { it.type to it.toCategory("Instruments") }
    // sortGlobal(lang) picks the order of the Global entries, and associate carries that order
    // into the Global section.
    val apiGlobal = sortGlobal(lang).associate { it.type to it.toCategory("Global") }
    return MusicItem.ExploreData(
        recommended = apiRecommended,
        trending = apiTrending,
        hotSongs = apiHotSongs,
        popularSongs = apiPopularSongs,
        newSongs = apiNewSongs,
        genres = apiGenres,
        emotions = apiEmotions,
        instruments = apiInstruments,
        global = apiGlobal
    )
}


/**
 * id.toLong() throws NumberFormatException on a non-numeric id. Ids from toDetail, such as
 * "-1234567893", and from toPlaylistDetails parse. A null bpm becomes 0 and null descriptions
 * become "".
 */
fun MusicItem.Detail.toMusic() = Song(
    id.toLong(), title, author_name, "", 0,
    duration.toLong(), url, 0
).also {
    it.coverUrl = cover_art
    it.lyrics = lyrics
    it.lyricsParts = lyrics_parts
    it.genre = genre
    it.timbre = timbre
    it.gender = gender
    it.emotion = emotion
    it.instrument = instrument
    it.bpm = bpm ?: 0
    it.genType = genType
    it.model = model
    it.descriptions = descriptions ?: ""
    it.createdAt = date_added
    it.songId = serverDataId
    it.authorId = author_id
    it.authorPicture = author_picture
}

/**
 * Each category becomes one Detail. Its title is looked up by group and category type, its type is
 * kept, and its id is the category's Int as text. subItems takes the category's items, which
 * toCategory leaves empty.
 */
private fun Map<String, Category>.toPlaylistDetails(
    context: Context, group: String
): List<MusicItem.Detail> {
    return values.map { section ->
        MusicItem.Detail(
            id = section.id.toString(),
            title = context.getString(MusicTag.groupLabelRes(group, section.type)),
            type = section.type,
            cover_art = section.cover,
            author_id = section.authorId,
            author_name = section.authorName,
            author_picture = section.authorPicture,
            descriptions = section.description,
            subItems = section.items
        )
    }
}

/**
 * Sections come out in a fixed order: recommended, new, genres, emotions, instruments, global,
 * then rankings last. Every empty source is skipped, so the result can be an empty list.
 */
fun MusicItem.ExploreData.toSections(context: Context): List<ChartSection> {
    val sections = mutableListOf<ChartSection>()

    if (recommended.isNotEmpty()) {
        sections.add(
            ChartSection(
                SectionType.RECOMMENDED,
                context.getString(MusicTag.labelResFor(MusicTag.Recommended.apiName)),
                recommended
            )
        )
    }

    // new
    if (newSongs.isNotEmpty()) {
        sections.add(
            ChartSection(
                SectionType.NEW,
                context.getString(MusicTag.labelResFor(MusicTag.New.apiName)),
                newSongs
            )
        )
    }

    // genres
    if (genres.isNotEmpty()) {
        sections.add(
            ChartSection(
                SectionType.GENRES,
                context.getString(GroupLookup.groupStringRes("Genres")),
                genres.toPlaylistDetails(context, "Genres")
            )
        )
    }

    // emotions
    if (emotions.isNotEmpty()) {
        sections.add(
            ChartSection(
                SectionType.EMOTION,
                context.getString(GroupLookup.groupStringRes("Emotions")),
                emotions.toPlaylistDetails(context, "Emotions")
            )
        )
    }

    // instruments
    if (instruments.isNotEmpty()) {
        sections.add(
            ChartSection(
                SectionType.INSTRUMENTS,
                context.getString(GroupLookup.groupStringRes("Instruments")),
                instruments.toPlaylistDetails(context, "Instruments")
            )
        )
    }

    // global
    if (global.isNotEmpty()) {
        sections.add(
            ChartSection(
                SectionType.GLOBAL,
                context.getString(GroupLookup.groupStringRes("Global")),
                global.toPlaylistDetails(context, "Global")
            )
        )
    }

    // Trending, popular and hot each become one Detail tagged with its subType. The Details go
    // into a single RANKINGS section, for example only hotSongs non-empty gives a section with one
    // entry. That section is added only if at least one Detail exists.
    val collections = mutableListOf<MusicItem.Detail>()
    if (trending.isNotEmpty()) {
        collections.add(
            MusicItem.Detail(
                title = context.getString(MusicTag.labelResFor(MusicTag.Trending.apiName)),
                subItems = trending,
                subType = SectionType.TRENDING,
            )
        )
    }
    if (popularSongs.isNotEmpty()) {
        collections.add(
            MusicItem.Detail(
                title = context.getString(MusicTag.labelResFor(MusicTag.Popular.apiName)),
                subItems = popularSongs,
                subType = SectionType.POPULAR,
            )
        )
    }
    if (hotSongs.isNotEmpty()) {
        collections.add(
            MusicItem.Detail(
                title = context.getString(MusicTag.labelResFor(MusicTag.Hot.apiName)),
                subItems = hotSongs,
                subType = SectionType.HOT,
            )
        )
    }

    if (collections.isNotEmpty()) {
        sections.add(
            ChartSection(
                SectionType.RANKINGS,
                context.getString(GroupLookup.groupStringRes("Charts")),
                collections
            )
        )
    }
    return sections
}
