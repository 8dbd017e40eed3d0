/*
 * Bottom sheet of song actions whose rows map by index to SongAction. Selecting a row runs the
 * action through MusicActionUtils with the current position, directly on the stored songs list
 * when there is one, and then closes the sheet. Without that list each action goes to a private
 * helper that reads getSongDetails(). onCreate runs the base dialog setup first and then sets the
 * window flags and navigation bar color.
 */
package app.bottomsheet;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.fenvaro.music.base.net.entity.MusicItem;
import com.fenvaro.music.base.net.entity.MusicItemKt;
import com.fenvaro.music.base.net.ui.NetSongInfoActivity;
import com.fenvaro.music.base.net.utils.MusicActionUtils;

import androidx.core.content.res.ResourcesCompat;

import kotlin.NoWhenBranchMatchedException;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import model.Song;

import kotlin.jvm.internal.Intrinsics;

import resources.ResourceColors;

/**
 * Song action sheet. It acts on a local Song list once setSongs has been given one, otherwise on the
 * entries from getSongDetails().
 */
public final class SongOptionsSheet extends BottomOptionsDialog {
    private Activity activity;
    /**
     * Set only by setSongs for a list whose selected item is not a MusicItem.Detail; while null,
     * actions use getSongDetails().
     */
    private List songs;
    private int position;


    /**
     * Constant order is the row order: onOptionSelected picks by index into values(), so row 2
     * runs ADD_TO_PLAYLIST; each stored value equals its constant's ordinal.
     */
    public enum SongAction {
        NEXT_PLAY(0),
        ADD_TO_QUEUE(1),
        ADD_TO_PLAYLIST(2),
        SHARE(3),
        DETAIL(4);

        private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
        private final int value;

        SongAction(int value) {
            this.value = value;
        }
    }

    public SongOptionsSheet(Activity context, int position) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        this.activity = context;
        this.position = position;
    }


    /**
     * Converts every detail to a music object and passes the whole list with the position; on any
     * exception the trace is printed and dismiss is skipped, so the sheet stays open.
     */
    private final void addToPlaylist() {
        try {
            Iterable<MusicItem.Detail> details = getSongDetails();
            // collectionSizeOrDefault sizes the list from the source's size, or 10 when the source
            // is not a Collection.
            Collection musics = new ArrayList(CollectionsKt.collectionSizeOrDefault(details, 10));
            for (MusicItem.Detail detail : details) {
                musics.add(MusicItemKt.toMusic(detail));
            }
            List target = CollectionsKt.toList(musics);
            MusicActionUtils.addToPlaylist(this.activity, getPosition(), target);
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same conversion as addToPlaylist, but exceptions reach the caller instead of being caught.
     */
    private final void addToQueue() {
        Iterable<MusicItem.Detail> details = getSongDetails();
        Collection musics = new ArrayList(CollectionsKt.collectionSizeOrDefault(details, 10));
        for (MusicItem.Detail detail : details) {
            musics.add(MusicItemKt.toMusic(detail));
        }
        List target = CollectionsKt.toList(musics);
        MusicActionUtils.addToQueue(getPosition(), target);
        dismiss();
    }

    private final void showDetail() {
        // Only the detail at the current position is converted and shown; an out-of-range position
        // throws from get.
        NetSongInfoActivity.Companion.launch(this.activity, MusicItemKt.toMusic((MusicItem.Detail) getSongDetails().get(getPosition())));
        dismiss();
    }

    private final void playNext() {
        Iterable<MusicItem.Detail> details = getSongDetails();
        Collection musics = new ArrayList(CollectionsKt.collectionSizeOrDefault(details, 10));
        for (MusicItem.Detail detail : details) {
            musics.add(MusicItemKt.toMusic(detail));
        }
        List target = CollectionsKt.toList(musics);
        MusicActionUtils.playNext(getPosition(), target);
        dismiss();
    }

    private final void share() {
        // Shares the URL of the detail at the current position.
        MusicActionUtils.share(this.activity, ((MusicItem.Detail) getSongDetails().get(getPosition())).getUrl());
        dismiss();
    }

    @Override
    public void onOptionSelected(BottomOption bottomOption, int position) {
        Intrinsics.checkNotNullParameter(bottomOption, "bottomOption");
        super.onOptionSelected(bottomOption, position);
        // A position past the last action gives null, so nothing runs and the sheet stays open.
        SongAction action = (SongAction) ArraysKt.getOrNull(SongAction.values(), position);
        if (action != null) {
            List<Song> local = this.songs;
            if (local != null) {
                switch (action) {
                    case NEXT_PLAY:
                        MusicActionUtils.playNext(getPosition(), local);
                        break;
                    case ADD_TO_QUEUE:
                        MusicActionUtils.addToQueue(getPosition(), local);
                        break;
                    case ADD_TO_PLAYLIST:
                        MusicActionUtils.addToPlaylist(this.activity, getPosition(), local);
                        break;
                    case SHARE:
                        // A missing URL is shared as an empty string instead of null.
                        Activity activity = this.activity;
                        String url = local.get(getPosition()).getUrl();
                        if (url == null) {
                            url = "";
                        }
                        MusicActionUtils.share(activity, url);
                        break;
                    // For local songs DETAIL does nothing beyond closing the sheet below.
                    case DETAIL:
                        break;
                }
                dismiss();
                return;
            }
            // No local list: each private helper converts getSongDetails() itself and calls
            // dismiss.
            switch (action) {
                case NEXT_PLAY:
                    playNext();
                    return;
                case ADD_TO_QUEUE:
                    addToQueue();
                    return;
                case ADD_TO_PLAYLIST:
                    addToPlaylist();
                    return;
                case SHARE:
                    share();
                    return;
                case DETAIL:
                    showDetail();
                    return;
                default:
                    // Reached only by a constant with no case above.
                    throw new NoWhenBranchMatchedException();
            }
        }
    }

    /**
     * Only the item at position decides the path; for a non-Detail item the list is kept as is and
     * that item's title and subtitle fill the header views.
     */
    @Override
    public final void setSongs(int position, List localSongList) {
        Intrinsics.checkNotNullParameter(localSongList, "localSongList");
        // An online list goes to the song details.
        if (localSongList.get(position) instanceof MusicItem.Detail) {
            super.setSongs(position, localSongList);
            return;
        }
        setPosition(position);
        this.songs = localSongList;
        // The item at position is cast to Song, so an item that is neither a Detail nor a Song
        // fails here with ClassCastException.
        getTitleView().setText(((Song) localSongList.get(position)).getTitle());
        getSubtitleView().setText(((Song) localSongList.get(position)).getSubtitle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same window setup as GroupSortSheet: each getWindow() result can be null, and the bar
        // color comes from the navigationBar color resource.
        Window window = getWindow();
        if (window != null) {
            window.addFlags(Integer.MIN_VALUE);
        }
        Window window2 = getWindow();
        if (window2 != null) {
            window2.clearFlags(134217728);
        }
        Window window3 = getWindow();
        if (window3 != null) {
            window3.setNavigationBarColor(ResourcesCompat.getColor(this.activity.getResources(), ResourceColors.navigationBar, null));
        }
    }
}
