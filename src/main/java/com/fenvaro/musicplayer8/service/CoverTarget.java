/*
 * Glide bitmap target for a local song's cover; when loading fails it asks ArtworkFetcher for
 * artwork, using MusicService.lastCoverId as the shared guard so that one song gets at most one
 * fetch in a row.
 */
package com.fenvaro.musicplayer8.service;

import app.music.artwork.ArtworkFetcher;
import model.Song;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

class CoverTarget extends SimpleTarget {
    final MusicService service;
    final Song song;

    CoverTarget(MusicService service, Song song) {
        this.service = service;
        this.song = song;
    }

    @Override
    public void onLoadFailed(Drawable drawable) {
        super.onLoadFailed(drawable);
        // A second failure for the song whose id was last recorded returns here, so repeated
        // failures don't restart the fetch.
        if (service.lastCoverId == song.getId()) {
            return;
        }
        service.lastCoverId = song.getId();
        ArtworkFetcher.loadArtwork(service, song, new CoverSaveCallback(this));
    }

    @Override
    public void onResourceReady(Object object, Transition imageTransition) {
        setCoverBitmap((Bitmap) object, imageTransition);
    }

    public void setCoverBitmap(Bitmap bitmap, Transition imageTransition) {

    }
}
