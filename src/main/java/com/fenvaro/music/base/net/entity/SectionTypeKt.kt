/*
 * Maps each section kind to its explore group string, the same group names toSections passes to
 * GroupLookup.
 */
@file:JvmName("SectionTypeKt")

package com.fenvaro.music.base.net.entity

/**
 * MOOD shares "Global" with GLOBAL. FEATURED, NONE and SEARCH fall through to else and give an
 * empty string.
 */
fun SectionType.toExploreGroup(): String = when (this) {
    SectionType.RECOMMENDED   -> "Charts"
    SectionType.NEW          -> "Charts"
    SectionType.TRENDING     -> "Charts"
    SectionType.HOT          -> "Charts"
    SectionType.POPULAR      -> "Charts"
    SectionType.RANKINGS     -> "Charts"
    SectionType.PURE_VIBES   -> "Charts"

    SectionType.GENRES       -> "Genres"
    SectionType.EMOTION      -> "Emotions"
    SectionType.INSTRUMENTS  -> "Instruments"
    SectionType.GLOBAL       -> "Global"
    SectionType.MOOD         -> "Global"

    else                     -> ""
}
