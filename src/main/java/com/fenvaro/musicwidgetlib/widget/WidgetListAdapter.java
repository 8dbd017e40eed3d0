/*
 * Supplies the rows of the list widget from a snapshot of the player's queue: onCreate and each
 * onDataSetChanged copy the queue from PlayerController, and getCount, getViewAt and getItemId all
 * read that copy, so the rows stay fixed between refreshes.
 */
package com.fenvaro.musicwidgetlib.widget;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;
import java.util.List;

import app.mediasession.PlayerController;
import model.Song;
import resources.music.widget.Ids;
import resources.music.widget.Layouts;

/**
 * The rows of the list widget: the play queue. Each row fills in LIST_POSITION and CLICK_AUDIOID
 * for Widget4x4List's click template.
 */
public class WidgetListAdapter implements RemoteViewsService.RemoteViewsFactory {
    private final Context context;
    private List<Song> songs = new ArrayList<>();

    public WidgetListAdapter(Context context, Intent intent) {
        this.context = context;
    }

    @Override
    public void onCreate() {
        onDataSetChanged();
    }

    @Override
    public void onDataSetChanged() {
        List<Song> queue = PlayerController.getSongList();
        // Copied so later changes to the queue don't reach the rows until the next refresh; a null
        // queue gives an empty list.
        songs = queue != null ? new ArrayList<>(queue) : new ArrayList<Song>();
    }

    @Override
    public void onDestroy() {
        songs.clear();
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        Song song = songs.get(position);
        RemoteViews row = new RemoteViews(context.getPackageName(), Layouts.widget_list_item);
        row.setTextViewText(Ids.tv_row_title, song.getTitle());
        row.setTextViewText(Ids.tv_row_artist, song.getArtist());
        Intent fillIn = new Intent();
        fillIn.putExtra("LIST_POSITION", position);
        fillIn.putExtra("CLICK_AUDIOID", song.getId());
        // The same fill-in goes on the title and the artist, so a tap on either sends the row's
        // position and song id.
        row.setOnClickFillInIntent(Ids.tv_row_title, fillIn);
        row.setOnClickFillInIntent(Ids.tv_row_artist, fillIn);
        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Null lets the widget host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The song id is the item id, which hasStableIds promises stays with the song as rows
        // move.
        return songs.get(position).getId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
