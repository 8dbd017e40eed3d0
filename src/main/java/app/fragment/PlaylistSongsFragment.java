/*
 * Full-screen multi-select screen over a track list. It loads the tracks off the main thread,
 * preselects the row matching the id given to newInstance, and lets the user toggle single rows or
 * all rows before removing the chosen ones through a confirmation dialog. The view starts with an
 * empty list bound to the adapter. The background task fills that same list object in place and
 * refreshes the adapter. After each change, updateSelectionState syncs the select-all box, the
 * title counter and the action text's enabled look. The dialog's result callback dismisses the
 * screen whatever the outcome.
 */
package app.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.musicplayer8.R;
import com.fenvaro.musicplayer8.ui.view.SearchToolbar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import compat.ColorResolver;
import app.base.BaseFragment;
import util.DrawableTint;
import app.adapter.SelectableTrackAdapter;
import app.db.PlaylistUtils;
import app.edit.MusicDialogs;

public class PlaylistSongsFragment extends BaseFragment {
    /**
     * Stays -1 until onCreate reads it from the arguments. Once loading finishes, the id is used
     * to preselect a row and scroll to it.
     */
    private long playlistId = -1L;
    private SearchToolbar toolbar;
    private RecyclerView recyclerView;
    private LinearLayout bottomBar;
    private CheckBox selectAllCheckBox;
    private TextView actionText;

    private SelectableTrackAdapter songAdapter;
    /**
     * Shared with the adapter by reference, so the loader refills this object rather than
     * replacing it.
     */
    private List songs;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_plist_manager;
    }

    /**
     * Derives every selection-dependent widget from the adapter. The box is checked only when all
     * rows are selected. The title shows the count, so three selected rows give the title string
     * followed by (3).
     */
    private void updateSelectionState() {
        selectAllCheckBox.setChecked(songAdapter.areAllSelected());
        toolbar.setTitle(getResources().getString(R.string.string080626__77) +
                "(" + songAdapter.getSelectedItems().size() + ")");

        boolean hasSelection = !songAdapter.getSelectedItems().isEmpty();
        actionText.setEnabled(hasSelection);

        // Colors are applied only when getActivity() is non-null. The enabled state is set either way.
        if (getActivity() != null) {
            int color = hasSelection ?
                    ColorResolver.getColor(getActivity(), R.color.c_black) :
                    ColorResolver.getColor(getActivity(), R.color.c_appbackground_bk);

            actionText.setTextColor(color);
            // getCompoundDrawables returns left, top, right and bottom. Only the top one (index 1)
            // is retinted, and the other three positions are set to null.
            actionText.setCompoundDrawables(null,
                    DrawableTint.tint(actionText.getCompoundDrawables()[1], color), null, null);
        }
    }

    private void setupListeners() {
        // Both the whole bottom bar and the action text route to onViewClick. There, the bar
        // toggles select-all and the text starts removal.
        setClickListeners(bottomBar, actionText);

        toolbar.setOnToolbarListener(new SearchToolbar.OnToolbarListener() {
            @Override
            public void onBackClick() {
                dismiss();
            }
        });

        songAdapter.setListener(new SelectableTrackAdapter.SelectionChangedListener() {
            @Override
            public void onItemChecked(int position) {
                updateSelectionState();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // getLong returns 0 when the key is absent. Arguments without it therefore replace the
            // -1 default with 0.
            playlistId = args.getLong("playlistId");
        }
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    public void initView(View rootView) {
        toolbar = rootView.findViewById(R.id.app_toolbar);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        bottomBar = rootView.findViewById(R.id.rl_bottombar);
        selectAllCheckBox = rootView.findViewById(R.id.cb_all);
        actionText = rootView.findViewById(R.id.func_delete);

        // Starts at (0) because nothing is loaded or selected yet.
        toolbar.setTitle(getResources().getString(R.string.string080626__77) + "(0)");

        songs = new ArrayList();
        songAdapter = new SelectableTrackAdapter(getActivity(), songs);
        recyclerView.setAdapter(songAdapter);

        // The task's result is delivered on the main thread after initView returns, so the
        // listeners set up next are in place before any rows arrive.
        new PlaylistSongsLoadTask(this).execute(new Void[0]);
        setupListeners();
    }

    @Override
    public void onViewClick(View view, int id) {
        if (id == R.id.rl_bottombar) {
            songAdapter.toggleSelectAll();
            updateSelectionState();
        } else if (id == R.id.func_delete) {
            // Passes the adapter's current selection directly to the confirmation dialog.
            List selected = songAdapter.getSelectedItems();
            MusicDialogs.confirmRemoveSongs(getActivity(), selected, new MusicDialogs.OperationCallback() {
                @Override
                public void onResult(boolean success) {
                    dismiss();
                }
            });
        }
    }

    public static PlaylistSongsFragment newInstance(long playlistId) {
        PlaylistSongsFragment fragment = new PlaylistSongsFragment();
        Bundle args = new Bundle();
        args.putLong("playlistId", playlistId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (toolbar != null) {
            // Guarded because onDestroy can run without initView ever having assigned the toolbar.
            toolbar.stopGiftAnimation();
        }
    }

    private static class PlaylistSongsLoadTask extends AsyncTask {
        /**
         * A weak reference lets the fragment be collected while loading. Each step re-reads it and
         * stops if it is gone.
         */
        private WeakReference fragmentRef;

        public PlaylistSongsLoadTask(PlaylistSongsFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        protected List loadSongs(Void... voids) {
            PlaylistSongsFragment fragment = (PlaylistSongsFragment) fragmentRef.get();
            // Without an attached activity there is no context. The result is then null, and the
            // list stays as it was.
            if (fragment != null && fragment.getActivity() != null) {
                return PlaylistUtils.getAllPlaylistsById(fragment.getActivity());
            }
            return null;
        }

        protected void onSongsLoaded(List songList) {
            super.onPostExecute(songList);
            PlaylistSongsFragment fragment = (PlaylistSongsFragment) fragmentRef.get();
            // isAdded stops the result from touching views after the fragment has been removed.
            if (fragment == null || !fragment.isAdded()) return;

            // A null or empty result keeps the current rows, and only the selection state is
            // refreshed below.
            if (songList != null && songList.size() > 0) {
                if (fragment.songs == null) {
                    fragment.songs = new ArrayList();
                } else {
                    fragment.songs.clear();
                }
                fragment.songs.addAll(songList);
                if (fragment.songAdapter != null) {
                    fragment.songAdapter.notifyDataSetChanged();
                    // Selection and scrolling come after notifyDataSetChanged, so they act on the
                    // new rows.
                    fragment.songAdapter.selectById(fragment.playlistId);
                    fragment.updateSelectionState();
                    if (fragment.recyclerView != null) {
                        int position = fragment.songAdapter.findPositionById(fragment.playlistId);
                        fragment.recyclerView.scrollToPosition(position);
                    }
                }
            }

            // Runs whatever the result, so the title and box always reflect the adapter's state
            // once loading ends.
            fragment.updateSelectionState();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The raw AsyncTask signatures use Object, so these overrides cast and forward to the
            // typed helpers.
            return loadSongs((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object object) {
            onSongsLoaded((List) object);
        }
    }
}
