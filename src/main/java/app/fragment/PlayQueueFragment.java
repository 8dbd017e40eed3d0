/*
 * Shows the player's current queue as a list the user can reorder by dragging, remove rows from,
 * tap to play or pause, and clear entirely. refreshSongs copies PlayerController's queue into the
 * songs list, which SongAdapter2 holds as the same object. Edits made here change the adapter's
 * data directly and are then pushed back through QueueManager or PlayerController. A broadcast
 * receiver registered at the end of initView keeps play state, queue contents and the play-mode
 * icon in step with the player until onDestroy unregisters it. Car mode, read from the arguments
 * in onCreate, hides the clear and play-mode buttons.
 */
package app.fragment;

import app.base.BaseFragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SongAdapter2;
import app.edit.QueueManager;
import app.mediasession.PlayerController;
import app.musicplayer.support.PlayerSettings;
import playqueue.PlayQueue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlayQueueFragment extends BaseFragment {
    private RecyclerView queueList;
    /**
     * Working copy of the queue; initView hands this same list object to the adapter, so
     * refreshSongs clears and refills it rather than replacing it.
     */
    private List songs;
    private SongAdapter2 adapter;
    private ImageView playModeButton, clearButton;
    private TextView closeButton;
    private TextView titleText;
    /**
     * False unless newCarModeInstance stored "isCarMode" as true.
     */
    private boolean carMode;
    /**
     * Drag-to-reorder support only: the swipe argument of makeMovementFlags is 0, so rows cannot
     * be swiped away and onSwiped is left empty.
     */
    private ItemTouchHelper dragHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int dragFlags;
            // Grids can be reordered in every direction, lists only vertically.
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                dragFlags = ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN
                        | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
            } else {
                dragFlags = ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            }
            return dragFlags;
        }

        // Long press does not start a drag; drags begin only when onStartDrag calls
        // dragHelper.startDrag.
        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // The dragged item is bubbled one slot at a time so every row in between shifts by
            // one, e.g. moving 1 to 3 turns [A,B,C,D] into [A,C,B,D] and then [A,C,D,B].
            int from = source.getAdapterPosition();
            int to = target.getAdapterPosition();
            if (from < to) {
                for (int i = from; i < to; i++) {
                    Collections.swap(songs, i, i + 1);
                }
            } else {
                for (int i = from; i > to; i--) {
                    Collections.swap(songs, i, i - 1);
                }
            }
            // Keeps the playing highlight on the same song: playing 2, moving 1 to 3 shifts it to
            // 1; playing 2, moving 3 to 1 shifts it to 3; moving the playing row itself takes the
            // highlight to the target.
            int playPos = adapter.getPlayingPosition();
            if (from < playPos && to >= playPos) {
                playPos--;
            } else if (from > playPos && to <= playPos) {
                playPos++;
            } else if (from == playPos) {
                playPos = to;
            }

            adapter.setPlayingPosition(playPos);

            // Only the local list and adapter change while dragging; the player's queue is rebuilt
            // once the drag is released in onSelectedChanged.
            adapter.notifyItemMoved(from, to);
            return true;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // Idle here means the dragged row has been released.
            if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {//针对拖动和滑动
                // Posted so the rebind and queue commit run after this callback returns; the new
                // order and playing index become a fresh PlayQueue handed to QueueManager.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            adapter.notifyDataSetChanged();
                            // While the RecyclerView is mid-layout the commit is skipped, so the
                            // player keeps its previous order even though the list shows the new
                            // one.
                            if (!queueList.isComputingLayout()) {
                                PlayQueue newQueue = new PlayQueue(songs, adapter.getPlayingPosition());
                                QueueManager.getInstance().setQueue(newQueue);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int actionState) {

        }
    });

    /**
     * A null queue from PlayerController leaves the list, adapter and title unchanged, and only
     * the play-mode icon is updated. Each view field is null-checked, so the method does no view
     * work for any view that is still unset.
     */
    private void refreshSongs() {
        updatePlayModeIcon();
        List currentSongs = PlayerController.getQueue();
        if (currentSongs != null) {
            if (songs == null) {
                songs = new ArrayList<>();
            } else {
                songs.clear();
            }
            songs.addAll(currentSongs);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                // Both the highlighted row and the scroll target come from
                // PlayerController.getQueuePosition(), so the list opens on the current song.
                adapter.setPlayingPosition(PlayerController.getQueuePosition());
            }

            if (queueList != null) {
                queueList.scrollToPosition(PlayerController.getQueuePosition());
            }
            if (titleText != null) {
                // Title is a string resource followed by the queue size in parentheses, e.g.
                // "(12)" appended for 12 songs.
                titleText.setText(getResources().getString(2131887381) + "(" + songs.size() + ")");
            }
        }
    }

    /**
     * Routes the three toolbar buttons to onViewClick and the adapter's row actions to the player;
     * it needs the adapter to exist already.
     */
    private void bindAdapterListener() {
        setClickListeners(playModeButton, clearButton, closeButton);
        adapter.setOnItemActionListener(new SongAdapter2.OnItemActionListener() {
            @Override
            public void onItemRemove(int playOrder) {
                // Queue remove item.
                songs.remove(playOrder);
                adapter.notifyDataSetChanged();
                // playOrder is the removed row's index in songs. Removing below the playing index
                // moves that index down by one (playing 5, remove 2, playing becomes 4). Removing
                // the playing row calls playAt with the same index, which now holds the song that
                // followed it.
                PlayQueue playQueue = QueueManager.getInstance().getQueue();
                if (playQueue != null) {
                    playQueue.setSongs(songs);
                    if (playQueue.getIndex() > playOrder) {
                        playQueue.setIndex(playQueue.getIndex() - 1);
                        adapter.setPlayingPosition(playQueue.getIndex());
                    } else if (playQueue.getIndex() == playOrder) {
                        PlayerController.playAt(playOrder);
                    }
                }
                titleText.setText(getResources().getString(2131887381) + "(" + songs.size() + ")");
                // Removing the last song clears the player's queue and closes this screen.
                if (songs.isEmpty()) {
                    PlayerController.clearQueue();
                    dismiss();
                }
            }

            @Override
            public void onItemSelected(int playOrder) {
            }

            @Override
            public void onItemClick(int playOrder) {
                // Tapping the row already marked as playing toggles play/pause. Any other row
                // starts playing at that index and moves the highlight at once, without waiting
                // for a broadcast.
                if (adapter.getPlayingPosition() == playOrder) {
                    PlayerController.playOrPause();
                } else {
                    PlayerController.playAt(playOrder);
                    adapter.setPlayingPosition(playOrder);
                }
            }

            @Override
            public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
                if (dragHelper != null) {
                    dragHelper.startDrag(viewHolder);
                }
            }
        });
    }

    /**
     * A play-state broadcast only refreshes the adapter's indicators. Track info reloads the whole
     * queue via refreshSongs, and a play-mode change only swaps the icon.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("kx.music.equalizer.player.UPDATE_PLAY_STATE".equals(action)) {
                if (adapter != null) {
                    adapter.refreshPlayState();
                }
            } else if ("kx.music.equalizer.player.UPDATE_MUSIC_INFO".equals(action)) {
                refreshSongs();
            } else if ("kx.music.equalizer.player.UPDATE_PLAY_MODE".equals(action)) {
                updatePlayModeIcon();
            }
        }
    };

    private void registerUpdateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("kx.music.equalizer.player.UPDATE_PLAY_STATE");
        filter.addAction("kx.music.equalizer.player.UPDATE_MUSIC_INFO");
        filter.addAction("kx.music.equalizer.player.UPDATE_PLAY_MODE");

        // From API 33 (TIRAMISU) the registration passes an explicit flags value; older versions
        // use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(updateReceiver, filter, 2);
        } else {
            getActivity().registerReceiver(updateReceiver, filter);
        }
    }

    /**
     * No "isCarMode" argument is stored, so carMode stays false.
     */
    public static PlayQueueFragment newInstance() {
        PlayQueueFragment fragment = new PlayQueueFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static PlayQueueFragment newCarModeInstance(boolean isCarMode) {
        PlayQueueFragment fragment = new PlayQueueFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCarMode", isCarMode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return 2131493029;
    }

    @Override
    public void initView(View view) {
        titleText = view.findViewById(R.id.tv_toolbar_title);
        playModeButton = view.findViewById(R.id.iv_play_mode);
        clearButton = view.findViewById(R.id.iv_clear);
        queueList = view.findViewById(R.id.rv_queue);
        closeButton = view.findViewById(R.id.title_back);

        // With these buttons hidden in car mode, onViewClick only receives the back button.
        if(carMode) {
            clearButton.setVisibility(View.GONE);
            playModeButton.setVisibility(View.GONE);
        }

        // 初始化播放队列列表 初始化适配器
        songs = new ArrayList<>();
        // The adapter shares this list, so refreshSongs and the remove listener change what it
        // shows without handing it a new list.
        adapter = new SongAdapter2(getActivity(), songs, carMode);
        queueList.setAdapter(adapter);
        if (dragHelper != null) {
            dragHelper.attachToRecyclerView(queueList);
        }

        // Order matters here. The adapter must exist before refreshSongs sets its playing position
        // and before bindAdapterListener attaches to it. The receiver is registered last, once
        // every view is assigned.
        refreshSongs();
        bindAdapterListener();
        // 注册广播接收器
        registerUpdateReceiver();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null only if the fragment was created without either factory method;
        // carMode then keeps its default of false.
        Bundle args = getArguments();
        if (args != null) {
            carMode = args.getBoolean("isCarMode", false);
        }
    }

    @Override
    public void onViewClick(View v, int viewId) {
        if (viewId == R.id.iv_play_mode) {
            PlayerController.switchPlayMode();
        } else if (viewId == R.id.iv_clear) {
            showClearDialog();
        } else if (viewId == R.id.title_back) {
            dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Wrapped because unregisterReceiver throws if the receiver was never registered or
        // getActivity() returns null here; the error is only printed.
        try {
            getActivity().unregisterReceiver(updateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The negative button has no listener and only closes the dialog. Confirming empties the local
     * list, refreshes the adapter, clears the player's queue and closes this screen.
     */
    private void showClearDialog() {
        new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setTitle(2131887872)
                .setMessage(2131886244)
                .setNegativeButton(2131886208, null)
                .setPositiveButton(2131887114, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (songs == null) {
                            songs = new ArrayList<>();
                        } else {
                            songs.clear();
                        }
                        adapter.notifyDataSetChanged();
                        PlayerController.clearQueue();
                        dismiss();
                    }
                })
                .show();
    }

    /**
     * Picks one of four drawables for PlayerSettings.playMode values 0 to 3; any other value
     * leaves the current icon. It returns early while the button is still unset.
     */
    private void updatePlayModeIcon() {
        if (playModeButton == null) {
            return;
        }
        int playMode = PlayerSettings.getInstance().playMode;
        switch (playMode) {
            case 0:
                playModeButton.setImageResource(2131231877);
                break;
            case 1:
                playModeButton.setImageResource(2131231878);
                break;
            case 2:
                playModeButton.setImageResource(2131231880);
                break;
            case 3:
                playModeButton.setImageResource(2131231879);
                break;
        }
    }
}
