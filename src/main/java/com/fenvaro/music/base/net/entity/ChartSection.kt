/*
 * Pairs a section kind and display title with the items it shows.
 */
package com.fenvaro.music.base.net.entity

data class ChartSection(
    val type: SectionType,
    val title: String,
    val items: List<MusicItem.Detail>
)
