/*
 * Wraps a single Artist; the var field lets it be replaced.
 */
package com.fenvaro.music.base.netease.lyric.entity

data class ArtistDetail(
    var artist: Artist
)
