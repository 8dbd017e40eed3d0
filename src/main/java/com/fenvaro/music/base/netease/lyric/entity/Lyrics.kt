/*
 * Nests LyricContent under the lrc field to reach the lyric text.
 */
package com.fenvaro.music.base.netease.lyric.entity

data class Lyrics(val lrc: LyricContent)
