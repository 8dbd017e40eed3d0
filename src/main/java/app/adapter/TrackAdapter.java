/*
 * Binds Playlist2 entries into item_list rows with a title, a song count and an icon picked by
 * comparing the item id with PlaylistUtils.getTotalTrackCount and two fixed ids. The artist line
 * is hidden once per inflated row. Tap, long press and more-button tap each reach a
 * TrackActionListener with the bound position, and rows of view type 1009 also get a banner. A
 * vertical LinearLayoutManager is installed when the adapter is attached; the list is kept by
 * reference, so callers notify after changing it.
 */
package app.adapter;

import app.db.PlaylistUtils;
import app.resources2.AdBannerHelper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import model.Playlist2;

import java.util.List;

/**
 * 音乐歌单列表适配器
 *
 */
public class TrackAdapter extends RecyclerView.Adapter {


    /**
     * Elements must be Playlist2; a null list yields zero rows.
     */
    private List items;

    /**
     * Used for string resources, the PlaylistUtils lookup and the banner helper on every bind.
     */
    private Context context;

    
    /**
     * Read at event time; until setListener runs, all three events are ignored.
     */
    private TrackActionListener listener;

    /**
     * 构造函数，初始化适配器
     *
     * @param context 上下文对象
     * @param items   歌单列表
     */
    public TrackAdapter(Context context, List items) {

        this.context = context;
        this.items = items;
    }

    
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    
    @Override
    public int getItemViewType(int position) {
        // Delegates unchanged to the base adapter; the banner test in onBindViewHolder compares
        // this value with 1009.
        int i = super.getItemViewType(position);
        return i;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Replaces any earlier layout manager on every attach.
        super.onAttachedToRecyclerView(recyclerView);
        // 设置RecyclerView的布局管理器为线性布局
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
    }

    public void onBindViewHolder(

            RecyclerView.ViewHolder
                    holder,
            final int position) {

        // 获取当前项的歌单
        TrackViewHolder trackViewHolder = (TrackViewHolder) holder;
        // A foreign holder or element type fails with ClassCastException on these casts.
        Playlist2 item = (Playlist2) items.get(position);

        // 设置歌单标题
        trackViewHolder.titleText.setText(item.getName());

        // 添加歌曲数量信息
        int count = item.getCount();
        android.content.res.Resources resources = context.getResources();
        int id = R.string.item_songs;
        String string1 = resources.getString(id);
        android.content.res.Resources resources1 = context.getResources();
        int id1 = R.string.item_song;
        String string = resources1.getString(id1);
        // The count comes from item.getCount(). Above 1 it takes item_songs, while 0 and 1 take
        // item_song, joined with no separator; e.g. 0 gives "0" followed by the item_song text.
        String countText = item.getCount() > 1 ?
                count + string1 :
                count + string;
        trackViewHolder.countText.setText(countText);

        // 根据不同的歌单设置不同的封面
        int icon = item.getId() ==
                PlaylistUtils.getTotalTrackCount(context) ?
                R.drawable.ic_songs :
                (item.getId() == -10000001L) ?
                        R.drawable.ic_songs_history :
                        (item.getId() == -10000002L) ?
                                R.drawable.ic_songs_new :
                                R.drawable.ic_songs_list;

        // Icon order: an id equal to PlaylistUtils.getTotalTrackCount(context) gives ic_songs,
        // then -10000001 gives ic_songs_history, -10000002 gives ic_songs_new, and anything else
        // ic_songs_list; e.g. id 7 with a returned value of 7 gets ic_songs.
        trackViewHolder.coverImage.setImageResource(icon);
        // 获取当前项被点击的监听事件
        trackViewHolder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Reports the position captured when this row was bound.
                if (listener != null) {
                    // 如果监听器存在，调用其onItemClick方法
                    listener.onItemClick(position);
                }
            }
        });
        // 获取当前项长按被点击的监听事件
        trackViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                if (listener != null) {
                    // 如果监听器存在，调用其onItemLongClick方法
                    listener.onItemLongClick(position);
                }

                // Returning true consumes the press even without a listener, so it is never also
                // delivered as a tap.
                return true;
            }
        });
        // 设置更多按钮的点击事件监听器
        trackViewHolder.moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // 如果监听器存在，调用其onMoreClick方法
                    listener.onMoreClick(position, view);
                }
            }
        });

        // A banner is loaded into the container only when holder.getItemViewType() returns 1009; other rows
        // leave the container as it is.
        if (holder.getItemViewType() == 1009) {
            AdBannerHelper.loadBanner(context, trackViewHolder.container);
        }
    }

    /**
     * 设置监听事件
     *
     * @param trackActionListener 监听事件
     */
    public void setListener(TrackActionListener trackActionListener) {
        listener = trackActionListener;
    }

    @Override
    public TrackViewHolder onCreateViewHolder(

            ViewGroup parent,

            int viewType) {

        // Not attached on inflation because RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list, parent, false);
        return new TrackViewHolder(view);
    }

    /**
     * Finds the row's views once per inflation, including the banner container.
     */
    public class TrackViewHolder extends RecyclerView.ViewHolder {
    
    private TextView titleText;
    
    private ImageView moreButton;

            
    private ImageView coverImage;
            
    private TextView artistText;
            
    private TextView countText;
            
    private ViewGroup container;

            public TrackViewHolder(View itemView) {
                super(itemView);
                coverImage = itemView.findViewById(R.id.iv_cover);
                moreButton = itemView.findViewById(R.id.iv_more);
                titleText = itemView.findViewById(R.id.tv_title);
                artistText = itemView.findViewById(R.id.tv_artist);
                countText = itemView.findViewById(R.id.tv_songs_count);
                container = itemView.findViewById(R.id.ad_view_container);
                // Set at inflation, so every item bound to this holder shares it.
                artistText.setVisibility(8);
            }
        }

    
    /**
     * Three position-based callbacks; only onMoreClick also passes a view.
     */
    public interface TrackActionListener {
        
        void onItemClick(int position);
        
        void onMoreClick(int position, View anchorView);
        
        void onItemLongClick(int position);
    }
}
