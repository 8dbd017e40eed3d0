/*
 * Shows a list of Playlist records in item_list rows, with the name as title, the path as the
 * second line, a song count and a fixed ic_artists icon instead of loaded art. RecyclerView drives
 * it through onCreateViewHolder and onBindViewHolder after onAttachedToRecyclerView installs a
 * vertical LinearLayoutManager. Taps on a row or its more button are forwarded with the bound
 * position to an ArtistActionListener set through setListener. The list is kept by reference, so
 * callers who change it must notify the adapter.
 */
package app.adapter;

import app.resources2.AdBannerHelper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import model.Playlist;

import java.util.List;

/**
 * 艺术家列表适配器
 *
 */
public class ArtistAdapter extends RecyclerView.Adapter {


    /**
     * Raw list whose elements are cast to Playlist on bind; null means zero rows.
     */
    private List items;

    /**
     * Source of the singular and plural song-count strings on every bind.
     */
    private Context context;

    
    /**
     * Read when a tap happens rather than at bind time, so setting it later still takes effect for
     * rows already bound.
     */
    private ArtistActionListener listener;

    /**
     * 构造函数，初始化适配器
     *
     * @param context 上下文对象
     * @param items   列表数据
     */
    public ArtistAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    
    @Override
    public int getItemViewType(int position) {
        // Delegates unchanged to the base adapter; this value is what the banner check in
        // onBindViewHolder compares with 1009.
        int i = super.getItemViewType(position);
        return i;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Installed on every attach, replacing any layout manager set before.
        super.onAttachedToRecyclerView(recyclerView);
        // 设置RecyclerView的布局管理器为线性布局
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
    }

    public void onBindViewHolder(

            RecyclerView.ViewHolder
                    holder,
            final int position) {

        // 获取当前项
        ArtistViewHolder artistViewHolder = (ArtistViewHolder) holder;
        // A non-Playlist element or a foreign holder type throws ClassCastException on the casts
        // here.
        Playlist item = (Playlist) items.get(position);

        // 设置标题
        artistViewHolder.titleText.setText(item.getName());
        // The second line shows getPath, not an artist name.
        artistViewHolder.artistText.setText(item.getPath());

        // 添加歌曲数量信息
        item.getCount();
        android.content.res.Resources resources = context.getResources();
        int id = R.string.item_songs;
        String string1 = resources.getString(id);
        android.content.res.Resources resources1 = context.getResources();
        int id1 = R.string.item_song;
        String string = resources1.getString(id1);
        // The count comes from item.getCount(). Above 1 it takes item_songs, while 0 and 1 take
        // item_song, joined with no separator.
        String countText = item.getCount() > 1 ?
                item.getCount() + string1 :
                item.getCount() + string;
        // Unlike the album rows, the count here goes into the dedicated tv_songs_count view.
        artistViewHolder.countText.setText(countText);

        // 设置固定的封面图标
        artistViewHolder.coverImage.setImageResource(R.drawable.ic_artists);
        // 设置列表项点击监听
        artistViewHolder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Position is the one captured at bind time.
                    listener.onItemClick(position);
                }
            }
        });
        // 设置更多按钮点击监听
        artistViewHolder.moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The more button view is passed as the anchor for the caller.
                    listener.onMoreClick(position, view);
                }
            }
        });

        // A banner is loaded into the container only when holder.getItemViewType() returns 1009; other rows
        // leave the container as it is.
        if (holder.getItemViewType() == 1009) {
            AdBannerHelper.loadBanner(context, artistViewHolder.container);
        }
    }

    /**
     * 设置监听事件
     *
     * @param listener 监听事件
     */
    public void setListener(ArtistActionListener listener) {
        this.listener = listener;
    }

    @Override
    public ArtistViewHolder onCreateViewHolder(

            ViewGroup parent,

            int viewType) {

        // One layout for all view types; attachToRoot is false because RecyclerView attaches the
        // row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list, parent, false);
        return new ArtistViewHolder(view);
    }

    /**
     * Caches the child views of one inflated row; the same ids as the other item_list holders,
     * including the banner container.
     */
    public class ArtistViewHolder extends RecyclerView.ViewHolder {
    
    private TextView titleText;
    
    private ImageView moreButton;

            
    private ImageView coverImage;
            
    private TextView artistText;
            
    private TextView countText;
            
    private ViewGroup container;

            public ArtistViewHolder(View itemView) {
                super(itemView);
                coverImage = itemView.findViewById(R.id.iv_cover);
                moreButton = itemView.findViewById(R.id.iv_more);
                titleText = itemView.findViewById(R.id.tv_title);
                artistText = itemView.findViewById(R.id.tv_artist);
                countText = itemView.findViewById(R.id.tv_songs_count);
                container = itemView.findViewById(R.id.ad_view_container);
            }
        }

    
    /**
     * Row tap and more-button tap, both reported by position only.
     */
    public interface ArtistActionListener {
        
        void onItemClick(int position);
        
        void onMoreClick(int position, View anchorView);
    }
}
