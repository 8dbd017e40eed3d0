/*
 * Binds music tracks into a draggable recycler list used both on the now-playing queue screen and
 * on track browser screens. An optional header row shifts adapter positions by one. On each bind
 * it reads the current track and play state from MusicService.instance and marks the matching row
 * with an equalizer view. It publishes that view through static fields on the hosting activities,
 * which start or settle its bars. playingPosition remembers the marked row. The notify methods
 * rebind the old row and the new one so that convert moves the mark, and findPlayingPosition
 * recomputes the mark from the data.
 */
package kx.music.equalizer.player.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collection;

import kx.music.equalizer.player.MainActivity;
import kx.music.equalizer.player.MediaUtils;
import com.fenvaro.musicplayer8.service.MusicService;
import kx.music.equalizer.player.MyApplication;
import kx.music.equalizer.player.animation.AnimationPolicy;
import kx.music.equalizer.player.util.DeviceUtils;
import kx.music.equalizer.player.util.Logger;
import kx.music.equalizer.player.model.Music;
import kx.music.equalizer.player.pro.R;
import kx.music.equalizer.player.ui.NowPlayingRecyclerActivity;
import kx.music.equalizer.player.ui.TrackBrowserRecyclerActivity;
import kx.music.equalizer.player.view.EqualizerView;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

public class TrackAdapter extends BaseItemDraggableAdapter<Music, BaseViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    private Activity activity;
    private AnimationPolicy animation;
    /**
     * playingPosition is the adapter position (header included) of the row last marked as playing,
     * and -1 until one is found. nowPlayingPosition caches the service queue position and is read
     * only on the now-playing screen.
     */
    private int playingPosition = -1, nowPlayingPosition;
    /**
     * isNowPlayingScreen is fixed at construction by the activity's class. hasHeader shifts every
     * data index by one. isPlaying is refreshed from the service on each bind.
     */
    private boolean isNowPlayingScreen, hasHeader, isPlaying;
    private int nowPlayingTextColor;
    /**
     * Refreshed on each bind. When there is no service instance, the last value (initially 0) is
     * kept.
     */
    private long currentTrackId;

    public TrackAdapter(Activity activity, int layoutResId, ArrayList<Music> data, boolean isNowPlaying, boolean hasHeader, AnimationPolicy animationPolicy) {
        super(layoutResId, data);
        this.activity = activity;
        this.hasHeader = hasHeader;
        animation = animationPolicy;

        if (activity instanceof NowPlayingRecyclerActivity) {
            this.isNowPlayingScreen = true;
            // The colour is looked up once here and applied to the duration text only on the
            // now-playing screen.
            nowPlayingTextColor = activity.getResources().getColor(R.color.nowplaying_text_color);
        } else
            this.isNowPlayingScreen = false;
    }

    @Override
    public String getSectionName(int position) {
        // With a header, the valid range grows by one and the position is then turned into a data
        // index. With 3 tracks and a header, position 3 maps to index 2. Position 0 (the header)
        // maps to -1; that lookup throws, so the label is a space.
        if (getData() == null || getData().size()==0 || position<0 || position>=getData().size()+(hasHeader?1:0)) return "";
        if (hasHeader)
            position -= 1;
        Character ch = ' ';
        try {
            ch = getData().get(position).getTitle().charAt(0);
        } catch (Throwable t){}
        if (Character.isDigit(ch)) return "#";
        return Character.toString(ch);
    }

    @Override
    protected void convert(BaseViewHolder helper, Music item) {
        if (item!=null && activity!=null) {
            helper.setText(R.id.line1, item.getTitle());
            helper.setText(R.id.line2, item.getArtist());
            helper.setText(R.id.duration, DeviceUtils.formatDuration(activity, (item
                .getDuration() / 1000L)));
            if (isNowPlayingScreen)
                helper.setTextColor(R.id.duration, nowPlayingTextColor);

            if (MusicService.instance!=null) {
                currentTrackId = MusicService.instance.getCurrentTrackId();
                isPlaying = MusicService.instance.isPlaying();
                if (isNowPlayingScreen)
                    nowPlayingPosition = MusicService.instance.getQueuePosition();
            }

            // The current track has three cases. On the now-playing screen, only the row whose
            // adapter position equals the queue position gets the equalizer, so a track queued
            // twice is marked once. Other copies of it there are reset. On browser screens, every
            // row with that id is marked, and MainActivity.currentMode picks which static field
            // receives the view.
            if (currentTrackId==item.getId()) {

                if (isNowPlayingScreen && nowPlayingPosition==helper.getAdapterPosition()) {
                    playingPosition = helper.getAdapterPosition();
                    // Publishing the view lets NowPlayingRecyclerActivity animate it between
                    // binds. If several rows are bound, the last one wins.
                    NowPlayingRecyclerActivity.equalizerView = null;
                    NowPlayingRecyclerActivity.equalizerView = (EqualizerView) helper.getView(R.id.equalizer_view);
                    helper.setVisible(R.id.equalizer_view, true);
                    helper.setVisible(R.id.duration, false);
                } else if (isNowPlayingScreen) {
                    EqualizerView equalizerView=helper.getView(R.id.equalizer_view);
                    equalizerView.settleBars();
                    equalizerView.setVisibility(View.INVISIBLE);
                    helper.setVisible(R.id.duration, true);
                } else {
                    playingPosition = helper.getAdapterPosition();
                    if (MainActivity.currentMode==0) {
                        TrackBrowserRecyclerActivity.secondaryEqualizer = null;
                        TrackBrowserRecyclerActivity.secondaryEqualizer = (EqualizerView) helper.getView(R.id.equalizer_view);
                    } else {
                        TrackBrowserRecyclerActivity.primaryEqualizer = null;
                        TrackBrowserRecyclerActivity.primaryEqualizer = (EqualizerView) helper.getView(R.id.equalizer_view);
                    }
                    helper.setVisible(R.id.equalizer_view, true);
                    helper.setVisible(R.id.duration, false);
                }

                // Bounce or settle acts on the published static view, which is not always this
                // row's view. The null checks cover a field that has not been set yet.
                if (isPlaying) {
                    // bounce
                    if (isNowPlayingScreen) {
                        if(NowPlayingRecyclerActivity.equalizerView!=null)
                            NowPlayingRecyclerActivity.equalizerView.startBounce();
                    } else if (MainActivity.currentMode==0) {
                        if(TrackBrowserRecyclerActivity.secondaryEqualizer!=null)
                            TrackBrowserRecyclerActivity.secondaryEqualizer.startBounce();
                    } else {
                        if(TrackBrowserRecyclerActivity.primaryEqualizer!=null)
                            TrackBrowserRecyclerActivity.primaryEqualizer.startBounce();
                    }
                } else {
                    // stop bounce
                    if (isNowPlayingScreen) {
                        if(NowPlayingRecyclerActivity.equalizerView!=null)
                            NowPlayingRecyclerActivity.equalizerView.settleBars();
                    } else if (MainActivity.currentMode==0) {
                        if(TrackBrowserRecyclerActivity.secondaryEqualizer!=null)
                            TrackBrowserRecyclerActivity.secondaryEqualizer.settleBars();
                    }
                    else {
                        if(TrackBrowserRecyclerActivity.primaryEqualizer!=null)
                            TrackBrowserRecyclerActivity.primaryEqualizer.settleBars();
                    }
                }
            } else {
                // Every non-current row is reset, because a recycled view may still hold a
                // bouncing, visible equalizer from an earlier bind.
                EqualizerView equalizerView=helper.getView(R.id.equalizer_view);
                equalizerView.settleBars();
                equalizerView.setVisibility(View.INVISIBLE);
                helper.setVisible(R.id.duration, true);
            }

            // Song art is reloaded on every bind, with the song placeholder shown while loading
            // and on error.
            String songUri = MediaUtils.getSongArtUri(item.getId(), item.getAlbumId()).toString();
            Glide.with(MyApplication.getContext())
                .load(songUri)
                .placeholder(R.drawable.ic_mp_song_list)
                .error(R.drawable.ic_mp_song_list)
                .into((ImageView)helper.getView(R.id.icon));

            // Taps on the menu view go to the adapter's child-click listener.
            helper.addOnClickListener(R.id.menu);
        }
    }

    public void findPlayingPosition(){
        // Uses a local id, so the cached field is left as it is. With no service the id stays -1
        // and the method returns without touching playingPosition.
        long currentTrackId = -1;
        if (MusicService.instance!=null)
            currentTrackId = MusicService.instance.getCurrentTrackId();
        if (currentTrackId==-1) return; // not playing anything
        // A linear scan where the first match wins. Data index i becomes adapter position i+1 when
        // there is a header. If no track matches, playingPosition keeps its old value.
        for (int i=0; i<getData().size(); i++) {
            if (getData().get(i).getId()==currentTrackId){
                Logger.d("", "##发现这次位置改成了："+(i+1));
                playingPosition = hasHeader ? i+1 : i;
                break;
            }
        }
    }

    /**
     * Takes a data index. It first redraws the previously marked row so convert clears it, then
     * the row at position+1 (the header offset) so convert marks it and updates playingPosition.
     * For example, with old row 4 and new index 6, rows 4 and 7 rebind.
     */
    public void notifyPlaybackPositionWithHeader(int position) {
        try {
            if (playingPosition!=-1)
                notifyItemChanged(playingPosition);
            notifyItemChanged(position+1);
        } catch (Throwable t) {
            Logger.d("","Error##"+t.getMessage());
        }
    }

    /**
     * Works like the header variant, but the given position is used as the adapter position
     * without an offset.
     */
    public void notifyPlaybackPosition(int position) {
        try {
            if (playingPosition!=-1)
                notifyItemChanged(playingPosition);
            notifyItemChanged(position);
        } catch (Throwable t) {
            Logger.d("","Error##"+t.getMessage());
        }
    }

    /**
     * Rebinds only the marked row, so convert re-reads isPlaying and starts or settles its bars.
     * Nothing happens while playingPosition is -1.
     */
    public void notifyPlayingItemChanged() {
        try {
            if (playingPosition!=-1)
                notifyItemChanged(playingPosition);
        } catch (Throwable t) {
            Logger.d("","Error##"+t.getMessage());
        }
    }

    @Override
    public void replaceData(Collection<? extends Music> data) {
        super.replaceData(data);
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        // Uses the same attach-animation rule as the other adapters: no policy means no animation,
        // and mode 0 animates on first appearance only.
        if (animation!=null) {
            if (animation.getMode()==0) {
                isFirstOnly(true);
                super.onViewAttachedToWindow(holder);
            } else {
                isFirstOnly(false);
                super.onViewAttachedToWindow(holder);
            }
        }
    }

}
