/*
 * Holds the raw lyric text as one string, wrapped by Lyrics.
 */
package com.fenvaro.music.base.netease.lyric.entity

data class LyricContent(val lyric:String)
