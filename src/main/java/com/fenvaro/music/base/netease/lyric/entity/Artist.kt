/*
 * Artist identity and optional image URL, used by Song and ArtistDetail.
 */
package com.fenvaro.music.base.netease.lyric.entity

data class Artist(
    val id: Long,
    val name: String,
    val img1v1Url: String?
)
