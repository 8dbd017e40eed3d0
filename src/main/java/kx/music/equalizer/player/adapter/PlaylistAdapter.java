/*
 * Binds playlists into a draggable recycler list with fast-scroll section labels and an optional
 * attach animation. For each row, convert asks DiffUtils for that playlist's tracks just to show
 * their count, and chooses the row icon by adapter position. getSectionName reads the same data
 * list that replaceData swaps.
 */
package kx.music.equalizer.player.adapter;

import android.app.Activity;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collection;

import kx.music.equalizer.player.animation.AnimationPolicy;
import kx.music.equalizer.player.util.DiffUtils;
import kx.music.equalizer.player.model.Playlist;
import kx.music.equalizer.player.pro.R;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

public class PlaylistAdapter extends BaseItemDraggableAdapter<Playlist, BaseViewHolder> implements FastScrollRecyclerView.SectionedAdapter{

    private Activity activity;
    private AnimationPolicy animation;

    public PlaylistAdapter(Activity activity, int layoutResId, ArrayList<Playlist> data, AnimationPolicy animationPolicy) {
        super(layoutResId, data);
        this.activity = activity;
        animation = animationPolicy;
    }

    @Override
    public String getSectionName(int position) {
        // Uses the same labelling as the folder list: the first character of the name, "#" for a
        // digit, a space if the name is unusable, and "" when out of range.
        if (getData() == null || getData().size()==0 || position<0 || position>=getData().size()) return "";
        Character ch = ' ';
        try {
            ch = getData().get(position).getName().charAt(0);
        } catch (Throwable t){}
        if (Character.isDigit(ch)) return "#";
        return Character.toString(ch);
    }

    @Override
    protected void convert(BaseViewHolder helper, Playlist item) {
        if (item!=null && activity!=null) {
            helper.setText(R.id.recycler_item_line1, item.getName());

            // The count is recomputed on every bind. The playlist whose name equals the localized
            // "last added" string counts recently added tracks, and every other playlist counts
            // tracks by its id. Any exception, such as a null name, leaves the count at 0.
            int count=0;
            try {
                if (item.getName().equals(activity.getResources().getString(R.string.playlist_last_added)))
                    count = DiffUtils.getRecentlyAddedTracks("").size();
                else
                    count = DiffUtils.getPlaylistTracks(String.valueOf(item.getId()), "").size();
            } catch (Exception ignore) {}

            helper.setText(R.id.recycler_item_track_count, count+" "+activity.getResources().getString(R.string.counttracks));
            helper.setVisible(R.id.recycler_item_track_count, true);
            helper.setVisible(R.id.recycler_item_line2, true);

            // Taps on the menu view go to the adapter's child-click listener instead of the row
            // click.
            helper.addOnClickListener(R.id.recycler_menu);

            // Icons follow the list slot, not the playlist itself. Row 0 gets the "recently" icon
            // and row 1 the "favorite" icon, whichever playlists sit there.
            int position = helper.getAdapterPosition();
            if (position==0)
                helper.setImageResource(R.id.recycler_item_icon, R.drawable.ic_mp_playlist_list_recently);
            else if (position==1)
                helper.setImageResource(R.id.recycler_item_icon, R.drawable.ic_mp_playlist_list_favorite);
            else
                helper.setImageResource(R.id.recycler_item_icon, R.drawable.ic_mp_playlist_list);
        }
    }

    @Override
    public void replaceData(Collection<? extends Playlist> data) {
        super.replaceData(data);
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        // With no animation policy, super is skipped and no attach animation runs. Mode 0
        // animates only on first appearance. Any other mode animates on every attach.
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
