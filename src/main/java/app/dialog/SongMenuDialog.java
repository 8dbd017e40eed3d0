/*
 * Offers three cover actions for one song: update the cover directly, fetch one by title, or fetch
 * one by song id. The two fetch actions register this dialog as the PlaybackListener and dismiss
 * it immediately. A later onCoverUpdate can therefore arrive after the dialog has closed. It then
 * broadcasts UPDATE_COVER only for results that came from the network, using the retained
 * activity.
 */
package app.dialog;

import base.BaseDialog;

import artwork.ArtUrlBuilder;

import app.musicplayer.support.BannerAds;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import kx.music.equalizer.player.R;

import listener.PlaybackListener;

import model.Song;

public class SongMenuDialog extends BaseDialog implements PlaybackListener {
    private Activity activity;
    private Song song;

    public SongMenuDialog(Activity activity, Song song) {
        super(activity);
        this.activity = activity;
        this.song = song;
    }

    public static SongMenuDialog newInstance(Activity activity, Song song) {
        return new SongMenuDialog(activity, song);
    }

    @Override
    public void onCoverUpdate(boolean fromNet, long trackId, String albumCover, int width, int height) {
        // Cover updates that did not come from the network send no broadcast from here.
        if(fromNet && activity != null){
            activity.sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_COVER"));
        }
    }

    @Override
    protected int layoutResId() {
        return R.layout.dialog_song_menu;
    }

    @Override
    protected void onViewCreated(View rootView) {
        // With no song, no option gets a click handler.
        if (song == null) return;

        TextView modify = rootView.findViewById(R.id.modify_track);
        TextView fetchCover = rootView.findViewById(R.id.fetch_cover);
        TextView search = rootView.findViewById(R.id.search_track);

        modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Broadcasts UPDATE_COVER right after the call, without waiting for a listener
                // callback.
                ArtUrlBuilder.updateCover(activity, song.getId(), 0);
                activity.sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_COVER"));
                SongMenuDialog.this.dismiss();
            }
        });

        fetchCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this dialog as the callback, so the broadcast for this path comes from
                // onCoverUpdate.
                ArtUrlBuilder.fetchCoverByTitle(activity, song.getId(), song.getTitle(),
                        0, SongMenuDialog.this);
                SongMenuDialog.this.dismiss();
            }
        });

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preloads banner ads before starting the cover fetch.
                BannerAds.preloadAds(activity);

                ArtUrlBuilder.fetchCover(activity, song.getId(), 0,
                        SongMenuDialog.this);
                SongMenuDialog.this.dismiss();
            }
        });
    }
}
