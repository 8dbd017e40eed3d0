/*
 * Wraps a replaceable list of Song records under the songs field.
 */
package com.fenvaro.music.base.netease.lyric.entity

data class SongDetail(
    var songs: List<Song>
)
