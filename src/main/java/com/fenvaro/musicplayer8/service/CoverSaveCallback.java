/*
 * Receives the result of an artwork fetch started by CoverTarget, stores a non-empty cover URL for
 * that target's song through MediaStoreHelper, and broadcasts UPDATE_COVER to this package so
 * MusicService refreshes its metadata.
 */
package com.fenvaro.musicplayer8.service;

import app.music.artwork.ArtworkFetcher;
import app.music.artwork.MediaStoreHelper;

import android.content.Intent;

class CoverSaveCallback implements ArtworkFetcher.LoadCallback {
    final CoverTarget target;

    CoverSaveCallback(CoverTarget target) {
        this.target = target;
    }

    @Override
    public void onSuccess(String url, int color) {
        // An empty URL stores nothing and sends no broadcast.
        if (url.isEmpty()) {
            return;
        }
        MediaStoreHelper.saveCoverUrl(target.service, target.song.getId(), 0, url);
        MediaStoreHelper.saveCoverUrl(target.service, target.song.getId(), 0, url);
        target.service.sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_COVER").setPackage(target.service.getPackageName()));
    }

    @Override
    public void onFailure() {

    }
}
