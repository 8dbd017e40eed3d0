/*
 * Album data holder; blurPicUrl defaults to empty when not supplied.
 */
package com.fenvaro.music.base.netease.lyric.entity

data class Album(
    val id: Long,
    val name: String,
    val img1v1Url: String?,
    val blurPicUrl: String = ""
)
