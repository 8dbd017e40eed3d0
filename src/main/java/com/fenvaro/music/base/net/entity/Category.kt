/*
 * Holds one explore playlist entry, and every field has a non-null default so callers may set only
 * what they have.
 */
package com.fenvaro.music.base.net.entity

data class Category(
    val id: Int = 0,
    val title: String = "",
    val type: String = "",
    val group: String = "",
    val cover: String = "",
    val items: List<MusicItem.Detail> = emptyList(),

    val authorId: String = "",
    val authorName: String = "",
    val authorPicture: String = "",
    val description: String = "",
)
