package com.fenvaro.music.base.net.utils

import android.app.Activity
import android.content.Intent
import app.dialog.CreatePlaylistDialog
import app.mediasession.PlayerController
import model.Song

/** The song sheet's actions on the song at a position of a list, done by the player and the playlists. */
object MusicActionUtils {

    /** Puts the song right after the one playing; with no queue it becomes the queue. */
    @JvmStatic
    fun playNext(position: Int, songs: List<Song>) {
        val queue = PlayerController.getSongList()
        if (queue == null) {
            PlayerController.addToQueue(songs[position])
            return
        }
        queue.add(minOf(PlayerController.getQueueIndex() + 1, queue.size), songs[position])
    }

    @JvmStatic
    fun addToQueue(position: Int, songs: List<Song>) {
        PlayerController.addToQueue(songs[position])
    }

    /** Asks for a new playlist's name and adds the song to it. */
    @JvmStatic
    fun addToPlaylist(activity: Activity, position: Int, songs: List<Song>) {
        CreatePlaylistDialog.newInstanceForList(activity, listOf(songs[position]), null).show()
    }

    @JvmStatic
    fun share(activity: Activity, url: String) {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url)
        activity.startActivity(Intent.createChooser(intent, null))
    }
}
