/*
 * Shows Playlist2 entries as plain item_list rows with only a title and an icon; the holder hides
 * the artist line, the count and the more button once, when the view is created. The icon is
 * chosen per item by comparing its id with the value from PlaylistUtils.getTotalTrackCount and
 * with two fixed ids. Row taps are forwarded with their position to a SongActionListener; a
 * vertical LinearLayoutManager is installed on attach.
 */
package app.adapter;

import app.db.PlaylistUtils;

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
 * 音乐歌单适配器
 *
 */
public class SongAdapter extends RecyclerView.Adapter {


    /**
     * Elements are cast to Playlist2 on bind; null gives zero rows.
     */
    private List items;

    /**
     * Passed to PlaylistUtils on every bind for the icon choice.
     */
    private Context context;

    
    private SongActionListener listener;

    /**
     * 构造函数，初始化适配器
     *
     * @param context 上下文对象
     * @param items   歌单列表
     */
    public SongAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // 设置RecyclerView的布局管理器为线性布局
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
    }

    public void onBindViewHolder(

            RecyclerView.ViewHolder
                    holder,
            final int position) {

        // Only SongViewHolder instances come from onCreateViewHolder, so the cast holds for
        // holders this adapter creates.
        SongViewHolder songViewHolder = (SongViewHolder) holder;
        // 获取当前项的歌单
        Playlist2 item = (Playlist2) items.get(position);

        // 设置歌单标题
        songViewHolder.titleText.setText(item.getName());

        // 根据不同的歌单设置不同的封面
        int icon = item.getId() ==
                PlaylistUtils.getTotalTrackCount(context) ?
                R.drawable.ic_songs :
                (item.getId() == -10000001L) ?
                        R.drawable.ic_songs_history :
                        (item.getId() == -10000002L) ?
                                R.drawable.ic_songs_new :
                                R.drawable.ic_songs_list;

        
        // Checked in order: an id equal to PlaylistUtils.getTotalTrackCount(context) gives
        // ic_songs, -10000001 gives ic_songs_history, -10000002 gives ic_songs_new, anything else
        // ic_songs_list. E.g. id 42 with a returned value of 10 gets ic_songs_list; with 42 it
        // gets ic_songs. The PlaylistUtils call repeats on every bind.
        songViewHolder.statusIcon.setImageResource(icon);

        // 获取当前项被点击的监听事件
        songViewHolder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The listener is read at tap time; the position is the one from this bind.
                if (listener != null) {
                    // 如果监听器存在，调用其onItemClick方法
                    listener.onItemClick(position);
                }
            }
        });
    }

    /**
     * 设置监听事件
     *
     * @param listener 监听事件
     */
    public void setListener(SongActionListener listener) {
        this.listener = listener;
    }

    @Override
    public SongViewHolder onCreateViewHolder(

            ViewGroup parent,

            int viewType) {

        // Same item_list layout as the other list adapters; unused parts are hidden by the holder.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list, parent, false);
        return new SongViewHolder(view);
    }

    
    public class SongViewHolder extends RecyclerView.ViewHolder {
    
    private ImageView statusIcon;
    
    private TextView titleText;
    
    /**
     * Found only to be hidden; no click handler is ever set on it.
     */
    private ImageView moreIcon;

            
    private TextView artistText;
            
    private TextView countText;

            /**
             * Visibility is changed at inflation, so it applies to every item this holder later
             * binds.
             */
            public SongViewHolder(View itemView) {
                super(itemView);
                statusIcon = itemView.findViewById(R.id.iv_cover);
                moreIcon = itemView.findViewById(R.id.iv_more);
                titleText = itemView.findViewById(R.id.tv_title);
                artistText = itemView.findViewById(R.id.tv_artist);
                countText = itemView.findViewById(R.id.tv_songs_count);
                artistText.setVisibility(8);
                countText.setVisibility(8);
                moreIcon.setVisibility(8);
            }
        }

    
    /**
     * Only a tap callback; there is no long-press or more-button event here.
     */
    public interface SongActionListener {
        
        void onItemClick(int position);
    }
}
