package com.fenvaro.music.base.net.utils

import android.content.Context
import app.mediasession.PlayerController
import model.Song

object PlayUtils {
    /** Plays the songs on the player service, from the one at index. */
    fun play(context: Context, index: Int, songs: MutableList<Song>) {
        PlayerController.play(songs, index)
    }
}
