/*
 * Binds folder items into a draggable recycler list and supplies fast-scroll section labels. The
 * base adapter calls convert for each visible row, and the fast scroller calls getSectionName with
 * a position. Both read the same data list, which the base class holds and replaceData swaps out.
 */
package kx.music.equalizer.player.adapter;

import android.app.Activity;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collection;

import kx.music.equalizer.player.model.FolderItem;
import kx.music.equalizer.player.pro.R;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

public class FolderListAdapter extends BaseItemDraggableAdapter<FolderItem, BaseViewHolder> implements FastScrollRecyclerView.SectionedAdapter{

    /**
     * Supplies the string resource for the track-count label. While it is null, convert sets
     * nothing on the row.
     */
    private Activity activity;

    public FolderListAdapter(Activity activity, int layoutResId, ArrayList<FolderItem> data) {
        super(layoutResId, data);
        this.activity = activity;
    }

    @Override
    public String getSectionName(int position) {
        // Empty data or an out-of-range position gives an empty label. A null or empty name makes
        // charAt throw, which is swallowed, so the label stays a single space. Digits collapse to
        // "#" and case is kept: "90s Hits" gives "#" and "rock" gives "r".
        if (getData() == null || getData().size()==0 || position<0 || position>=getData().size()) return "";
        Character ch = ' ';
        try {
            ch = getData().get(position).getName().charAt(0);
        } catch (Throwable t){}
        if (Character.isDigit(ch)) return "#";
        return Character.toString(ch);
    }

    @Override
    protected void convert(BaseViewHolder helper, FolderItem item) {
        if (item!=null && activity!=null){
            helper.setText(R.id.recycler_item_line1, item.getName())
                    .setText(R.id.recycler_item_line2, item.getPath())
                    .setText(R.id.recycler_item_track_count, item.getTrackCount()+" "+activity.getResources().getString(R.string.counttracks));
            helper.setVisible(R.id.recycler_item_track_count, true);
            helper.setVisible(R.id.recycler_item_line2, true);

            helper.addOnClickListener(R.id.recycler_menu);

            helper.setImageResource(R.id.recycler_item_icon, R.drawable.ic_mp_folder);
        }
    }

    @Override
    public void replaceData(Collection<? extends FolderItem> data) {
        super.replaceData(data);
    }
}
