/*
 * Loads the queue's current song for MusicService: it claims a new request serial, then on the
 * service's single-thread executor records the play, picks a cached file, the stream URL or the
 * local URI, and prepares the player, abandoning the work once a newer request holds the serial.
 * On the calling thread it then refreshes lyrics, music info, cover and widget, or stops playback
 * when there is no song.
 */
package com.fenvaro.musicplayer8.service;

import app.edit.NetMusicCache;
import app.edit.QueueManager;
import history.HistoryRecorder;
import model.MusicKind;
import model.Song;
import app.recent.RecentlyPlayStore;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

class PlayCurrentTask implements Runnable {
    final MusicService service;

    PlayCurrentTask(MusicService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // Each run takes the next serial; the executor task, onPrepared and onError compare it
        // with requestSerial so that only the newest request acts.
        final int point = ++service.requestSerial;
        QueueManager.getInstance().setQueue(service.currentEntry);

        final Song song = QueueManager.getInstance().getCurrentSong();
        if (song != null) {
            final boolean isOnline = MusicKind.isOnline(song);
            service.executor.execute(() -> {
                if (point != service.requestSerial) {
                    return;
                }

                if (song.getType() != 7) {
                    new RecentlyPlayStore(service).addRecentlyPlayed(song.getId());
                }

                if (isOnline) {
                    List<Song> songs = new ArrayList<>();
                    songs.add(song);
                    HistoryRecorder.record(service, songs);
                }

                final String mediaUri;
                final boolean loadState;
                if (isOnline) {
                    String cach = NetMusicCache.getCachedPath(service, song.getUrl());
                    // With no cached file, the song streams from its URL, loading is shown and a
                    // prefetch starts.
                    if (cach == null) {
                        loadState = true;
                        mediaUri = song.getUrl();
                        NetMusicCache.prefetch(service, song.getUrl());
                    } else {
                        loadState = false;
                        mediaUri = cach;
                    }
                } else {
                    loadState = false;
                    mediaUri = song.getUri().toString();
                }

                // Checked again because the lookups above take time and a newer run may have
                // claimed the serial meanwhile.
                if (point != service.requestSerial || service.player == null) {
                    return;
                }

                service.setLoadingState(loadState);
                service.playingSerial = point;
                // While preparing, the service's getters report 0 or not playing; finally clears
                // the flag even if prepare throws.
                service.preparing = true;
                try {
                    service.player.prepare(service, mediaUri);
                } finally {
                    service.preparing = false;
                }
            });
        } else {
            service.stopPlayback();
        }

        service.bindLyric(false);
        service.sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_MUSIC_INFO"));
        service.loadCover(song);
        service.updateWidget();
    }
}
