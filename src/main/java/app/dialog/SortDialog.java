/*
 * Shows a list of sort options for one media category and saves the chosen one. sortType selects
 * the category: 0 songs, 1 artists, 2 albums, 4 folders. Any other value gives an empty list with
 * nothing selected. onViewCreated must assign recyclerView before loadOptions builds and attaches
 * the adapter, and bindClicks must run after that because it uses the adapter. A click on a
 * different option stores its sort string in SettingsStore and broadcasts the category's update
 * action. Every click dismisses the dialog.
 */
package app.dialog;

import base.BaseDialog;

import option.IconItem;

import app.adapter.IconAdapter;

import app.musicplayer.support.SettingsStore;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import kx.music.equalizer.player.R;

import java.util.ArrayList;
import java.util.List;

public class SortDialog extends BaseDialog {
    private Context context;
    /**
     * Only 0, 1, 2 and 4 are handled; 3 and others fall through every branch.
     */
    private int sortType;
    private RecyclerView recyclerView;
    /**
     * Holds IconItem entries whose sort string is both the stored setting and the identity used to
     * find the current selection.
     */
    private List options;
    private IconAdapter adapter;
    /**
     * Stays -1 when the stored sort string matches no option, so no row is highlighted.
     */
    private int selectedIndex = -1;

    public SortDialog(Context context, int sortType) {
        super(context);
        this.context = context;
        this.sortType = sortType;
    }

    private void loadOptions() {
        // Stays null for an unhandled sortType; TextUtils.equals then matches nothing in the empty
        // list.
        String selectedKey = null;
        options = new ArrayList();
        if (sortType == 0) {
            selectedKey = SettingsStore.getInstance().getSongSort();
            options.add(new IconItem(R.drawable.iconic_sort_date,
                    context.getResources().getString(R.string.sort_by_date),
                    "date_added DESC"));
            options.add(new IconItem(R.drawable.iconic_sort_name,
                    context.getResources().getString(R.string.sort_by_name),
                    MediaStore.Audio.Media.TITLE_KEY));
            options.add(new IconItem(R.drawable.iconic_sort_year,
                    context.getResources().getString(R.string.sort_by_year),
                    MediaStore.Audio.Media.YEAR + " DESC"));
            options.add(new IconItem(R.drawable.iconic_sort_artist,
                    context.getResources().getString(R.string.sort_by_artist),
                    MediaStore.Audio.Media.ARTIST));
            options.add(new IconItem(R.drawable.iconic_sort_time,
                    context.getResources().getString(R.string.sort_by_duration),
                    MediaStore.Audio.Media.DURATION + " DESC"));
        } else if (sortType == 1) {
            selectedKey = SettingsStore.getInstance().getArtistSort();
            options.add(new IconItem(R.drawable.iconic_sort_artist,
                    context.getResources().getString(R.string.sort_by_artist),
                    MediaStore.Audio.Artists.ARTIST_KEY));
            options.add(new IconItem(R.drawable.iconic_artist_album,
                    context.getResources().getString(R.string.sort_by_track_number),
                    MediaStore.Audio.Artists.NUMBER_OF_TRACKS + " ASC"));
        } else if (sortType == 2) {
            selectedKey = SettingsStore.getInstance().getAlbumSort();
            options.add(new IconItem(R.drawable.iconic_sort_album,
                    context.getResources().getString(R.string.sort_by_album),
                    MediaStore.Audio.Albums.ALBUM_KEY));
            options.add(new IconItem(R.drawable.iconic_sort_year,
                    context.getResources().getString(R.string.sort_by_year),
                    MediaStore.Audio.Albums.FIRST_YEAR + " DESC"));
            options.add(new IconItem(R.drawable.iconic_sort_artist,
                    context.getResources().getString(R.string.sort_by_artist),
                    MediaStore.Audio.Albums.ARTIST));
            options.add(new IconItem(R.drawable.iconic_artist_album,
                    context.getResources().getString(R.string.sort_by_track_number),
                    MediaStore.Audio.Albums.NUMBER_OF_SONGS + " DESC"));
        } else if (sortType == 4) {
            selectedKey = SettingsStore.getInstance().getFolderSort();
            options.add(new IconItem(R.drawable.iconic_sort_folder,
                    context.getResources().getString(R.string.sort_by_folder),
                    MediaStore.Audio.Media.DATA));
            options.add(new IconItem(R.drawable.iconic_artist_album,
                    context.getResources().getString(R.string.sort_by_track_number),
                    "songCount"));
        }

        // Exact string match; for example, a stored "year DESC" under songs selects index 2.
        for (int i=0;i< options.size();i++) {
            if (TextUtils.equals(selectedKey, ((IconItem) options.get(i)).getSortOrder())) {
                selectedIndex = i;
                break;
            }
        }
        // Requires recyclerView to be set already, which onViewCreated does first.
        adapter = new IconAdapter(options);
        adapter.select(selectedIndex);
        recyclerView.setAdapter(adapter);
    }

    private void bindClicks() {
        adapter.setListener(new IconAdapter.OnIconSelectListener() {
            @Override
            public void onItemClick(int position) {
                // Re-clicking the current option saves and broadcasts nothing but still dismisses.
                // selectedIndex is not updated, since the dialog closes either way.
                if (selectedIndex != position) {
                    if (sortType == 0) {
                        SettingsStore.getInstance().setSongSort(context,
                                    ((IconItem) options.get(position)).getSortOrder());
                        // Each category has its own broadcast action, so only that category's
                        // screen is told to re-sort.
                        context.sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_MUSIC_SORT"));
                    } else if (sortType == 1) {
                        SettingsStore.getInstance().setArtistSort(context,
                                    ((IconItem) options.get(position)).getSortOrder());
                        context.sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_ARTIST_SORT"));
                    } else if (sortType == 2) {
                        SettingsStore.getInstance().setAlbumSort(context,
                                    ((IconItem) options.get(position)).getSortOrder());
                        context.sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_ALBUM_SORT"));
                    } else if (sortType == 4) {
                        SettingsStore.getInstance().setFolderSort(context,
                                    ((IconItem) options.get(position)).getSortOrder());
                        context.sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_FOLDER_SORT"));
                    }
                }
                dismiss();
            }
        });
    }

    @Override
    protected int layoutResId() {
        return R.layout.dialog_media_sort;
    }

    @Override
    protected void onViewCreated(View rootView) {
        recyclerView = rootView.findViewById(R.id.options_rv);
        loadOptions();
        bindClicks();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The dialog is placed in the centre with a transparent window background, so only the
        // layout's own background is visible.
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.gravity = Gravity.CENTER;
        // The width is 90% of the screen width. For example, 1080 px gives 972 px, and the
        // fraction is truncated by the int cast.
        wl.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.9f);
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(wl);
    }
}
