/*
 * Song record carrying two separate artist lists, its Album, and duration.
 */
package com.fenvaro.music.base.netease.lyric.entity

data class Song(
    val id: Long,
    val name: String,
    var artists: List<Artist>,
    val ar: List<Artist>,
    val album: Album,
    val duration: Int
)
