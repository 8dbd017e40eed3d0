/*
 * Full-screen multi-select over a song list that newInstance supplies before the fragment is
 * shown. The user checks songs and then queues them, adds them to a playlist, removes them from a
 * playlist or deletes them. initView builds the CheckableTrackAdapter, and refreshList preselects
 * and scrolls to the given track. Each selection change runs updateUi, which puts the checked
 * count in the toolbar title and enables or disables the action buttons. All four actions end by
 * dismissing the screen, directly or from their callbacks.
 */
package app.fragment;

import app.base.BaseFragment;

import util.DrawableTint;
import utils.ToastHelper;

import compat.ColorResolver;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CheckableTrackAdapter;
import app.db.PlaylistUtils;
import app.edit.MusicDialogs;
import app.mediasession.PlayerController;

import com.fenvaro.musicplayer8.ui.view.SearchToolbar;

import model.MusicKind;
import model.Song;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TrackSelectFragment extends BaseFragment {

    private SearchToolbar toolbar;
    private LinearLayout listLayout;
    private LinearLayout emptyLayout;

    private RecyclerView recyclerView;
    private LinearLayout selectAllLayout;
    private CheckBox selectAllCheck;
    private TextView removeButton;
    private TextView addButton;
    private TextView removeFileButton;
    private TextView applyButton;

    /**
     * Replaced by setTracks with the caller's list itself. The empty default makes onCreate
     * dismiss when no songs were supplied.
     */
    private List tracks = new ArrayList();
    private CheckableTrackAdapter adapter;
    /**
     * Used as a track id: refreshList checks only the row with this id and scrolls to it.
     */
    private long playlistId = -1L;
    /**
     * Playlist id used by the remove-from-playlist action, and also to decide whether that action
     * appears.
     */
    private long playlistIdExtra = -1L;
    private int playlistType = 0;

    @Override
    public int getLayoutId() {
        return 2131493005;
    }

    @Override
    public void initView(View view) {
        toolbar = view.findViewById(2131297872);
        listLayout = view.findViewById(2131297893);
        emptyLayout = view.findViewById(2131296772);
        recyclerView = view.findViewById(2131297639);
        selectAllLayout = view.findViewById(2131296610);
        selectAllCheck = view.findViewById(2131296587);
        removeButton = view.findViewById(2131296505);
        addButton = view.findViewById(2131296504);
        removeFileButton = view.findViewById(2131296539);
        applyButton = view.findViewById(2131296517);
        
        // The title starts with a count of 0; refreshList calls updateUi, which replaces it with
        // the real count.
        toolbar.setTitle(getResources().getString(2131887712) + "(0)");
        // Removing from a playlist is offered only for type-1 lists whose id is neither special
        // value.
        if (playlistType == 1 && playlistIdExtra != -10000001L && playlistIdExtra != -10000002L) {
            removeFileButton.setVisibility(View.VISIBLE);
        } else {
            removeFileButton.setVisibility(View.GONE);
        }

        adapter = new CheckableTrackAdapter(getActivity(), tracks);
        recyclerView.setAdapter(adapter);

        refreshList();
        setListeners();
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dismisses at once when no songs were set, so the screen never opens on an empty
        // selection.
        if (tracks == null || tracks.isEmpty()) {
            dismiss();
        }
    }

    private void setListeners() {
        setClickListeners(selectAllLayout, removeButton, addButton, removeFileButton, applyButton);
        toolbar.setOnToolbarListener(new SearchToolbar.OnToolbarListener() {
            @Override
            public void onBackClick() {
                dismiss();
            }
        });
        
        adapter.setListener(new CheckableTrackAdapter.OnSelectionChangeListener() {
            @Override
            public void onItemClick(int numberChecked) {
                updateUi();
            }
        });
    }

    private void refreshList() {
        if (tracks != null && tracks.size() > 0) {
            listLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            
            // Checks just the given track and then refreshes the title and buttons to match that
            // single selection.
            adapter.selectOnlyTrack(playlistId);
            updateUi();
            int index = adapter.indexOfTrackId(playlistId);
            recyclerView.scrollToPosition(index);
            
        } else {
            listLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewClick(View view, int viewId) {
        // Select-all toggles every row and then refreshes the count and buttons.
        if (viewId == 2131296610) {
            adapter.toggleSelectAll();
            updateUi();
        } else if (viewId == 2131296505) {
            // The removeButton action queues the checked songs in the player, shows a toast and
            // closes.
            PlayerController.queueTracks(adapter.getCheckedTracks());
            ToastHelper.show(getActivity(), 2131886124);
            dismiss();
        } else if (viewId == 2131296504) {
            // The screen stays open until the playlist dialog reports onFinished.
            PlaylistAddDialog.newInstance(adapter.getCheckedTracks())
                    .setCallback(new PlaylistAddDialog.AddDialogCallback() {
                        @Override
                        public void onFinished() {
                            dismiss();
                        }
                    })
                    .show(getParentFragmentManager(), "Add2PlaylistDialogFragment");
        } else if (viewId == 2131296539) {
            // Removes the checked song ids from the playlistIdExtra playlist. A positive count
            // broadcasts UPDATE_PLAYLIST, which makes a type-1 PlaylistFragment reload.
            int result = PlaylistUtils.removeFromPlaylist(getActivity(), MusicDialogs.toIdArray(adapter.getCheckedTracks()), playlistIdExtra);
            if (result > 0) {
                ToastHelper.show(getActivity(), 2131887613);
                Context ctx = getActivity();
                Intent intent = new Intent("kx.music.equalizer.player.UPDATE_PLAYLIST");
                ctx.sendBroadcast(intent);
            }
            dismiss();
        } else if (viewId == 2131296517) {
            // Deletion is confirmed in a dialog. Its callback dismisses the screen, and any
            // IllegalStateException from dismiss is caught and printed.
            MusicDialogs.confirmDeleteSongs(getActivity(), adapter.getCheckedTracks(), new MusicDialogs.OperationCallback() {
                @Override
                public void onResult(boolean success) {
                    try {
                        dismiss();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void updateUi() {
        selectAllCheck.setChecked(adapter.isAllChecked());
        List checked = adapter.getCheckedTracks();
        toolbar.setTitle(getResources().getString(2131887712) + "(" + checked.size() + ")");
        
        // The queue, add and remove buttons need at least one checked song.
        boolean hasSelection = !checked.isEmpty();
        setButtonEnabled(removeButton, hasSelection);
        setButtonEnabled(addButton, hasSelection);
        setButtonEnabled(removeFileButton, hasSelection);
        
        // Stops at the first checked song that MusicKind.isOnline reports. Delete stays disabled
        // if any checked song is online, or if none is checked.
        boolean hasOnline = false;
        for (Iterator it = checked.iterator(); it.hasNext(); ) {
            Song song = (Song) it.next();
            if (MusicKind.isOnline(song)) {
                hasOnline = true;
                break;
            }
        }
        setButtonEnabled(applyButton, !hasOnline && !checked.isEmpty());
    }

    private void setButtonEnabled(TextView tv, boolean enabled) {
        tv.setEnabled(enabled);
        // Without getActivity() only the enabled state changes and the colours stay as they were.
        if (getActivity() != null) {
            int color;
            if (enabled) {
                color = ColorResolver.getColor(getActivity(), 2131101061);
            } else {
                color = ColorResolver.getColor(getActivity(), 2131100930);
            }
            tv.setTextColor(color);
            
            // Tint the drawable
            Drawable drawable = tv.getCompoundDrawables()[1];
            Drawable tinted = DrawableTint.tint(drawable, color);
            tv.setCompoundDrawables(null, tinted, null, null);
        }
    }

    /**
     * The list is stored as given, so it is the same list object the caller passed in.
     */
    public void setTracks(List tracks, long id, long idExtra, int type) {
        this.tracks = tracks;
        this.playlistId = id;
        this.playlistIdExtra = idExtra;
        this.playlistType = type;
    }

    public static TrackSelectFragment newInstance(List tracks, long id, long idExtra, int type) {
        TrackSelectFragment fragment = new TrackSelectFragment();
        fragment.setTracks(tracks, id, idExtra, type);
        return fragment;
    }
}
