/*
 * Binds Album records into item_list rows, showing title, artist, a song count and cover art
 * loaded from a URL built from the album id, with ic_playlist as the fallback. A vertical
 * LinearLayoutManager is installed when the adapter is attached. Row and more-button taps reach a
 * PlaylistActionListener with the bound position. The caller owns the list and must notify the
 * adapter after changing it, because no setter or copy exists here.
 */
package app.adapter;

import app.resources2.AdBannerHelper;
import app.musicplayer.support.ImageLoader;
import artwork.ArtUrlBuilder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import model.Album;

import java.util.List;

/**
 * 播放列表适配器
 *
 */
public class PlaylistAdapter extends RecyclerView.Adapter {


    /**
     * Elements are cast to Album on bind; a null list gives zero rows.
     */
    private List items;

    /**
     * Used for count strings and for image loading on every bind.
     */
    private Context context;

    
    /**
     * Checked for null on each tap, so taps before setListener do nothing.
     */
    private PlaylistActionListener listener;

    /**
     * 构造函数，初始化适配器
     *
     * @param context 上下文对象
     * @param items   列表数据
     */
    public PlaylistAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    
    @Override
    public int getItemViewType(int position) {
        // Delegates unchanged to the base adapter; the banner check compares this value with 1009.
        int i = super.getItemViewType(position);
        return i;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Overrides any layout manager set earlier on the same RecyclerView.
        super.onAttachedToRecyclerView(recyclerView);
        // 设置RecyclerView的布局管理器为线性布局
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
    }

    public void onBindViewHolder(

            RecyclerView.ViewHolder
                    holder,
            final int position) {

        // 获取当前项
        PlaylistViewHolder playlistViewHolder = (PlaylistViewHolder) holder;
        // A holder or element of another type throws ClassCastException here.
        Album item = (Album) items.get(position);

        // 设置标题
        playlistViewHolder.titleText.setText(item.getTitle());
        playlistViewHolder.artistText.setText(item.getArtist());

        // 添加歌曲数量信息
        item.getCount();
        // Count rule: above 1 the item_songs text is appended, otherwise item_song, with no
        // separator; e.g. 12 becomes "12" followed by the item_songs text.
        android.content.res.Resources resources = context.getResources();
        int id = R.string.item_songs;
        String string1 = resources.getString(id);
        android.content.res.Resources resources1 = context.getResources();
        int id1 = R.string.item_song;
        String string = resources1.getString(id1);
        String countText = item.getCount() > 1 ?
                item.getCount() + string1 :
                item.getCount() + string;
        playlistViewHolder.countText.setText(countText);

        // The album id selects the art URL; ImageLoader gets ic_playlist as the fallback drawable
        // and 50 passed through unchanged.
        String url = ArtUrlBuilder.getAlbumArtUrl(context, item.getId());

        // 加载封面图片，使用占位符图片作为默认值
        ImageLoader.loadImage(context, url, R.drawable.ic_playlist, 50, playlistViewHolder.coverImage);
        // 设置列表项点击监听
        playlistViewHolder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Reports the position captured at bind time.
                    listener.onItemClick(position);
                }
            }
        });
        // 设置更多按钮点击监听
        playlistViewHolder.moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The tapped more button is handed over as the anchor view.
                    listener.onMoreClick(position, view);
                }
            }
        });

        // A banner is loaded into the container only when holder.getItemViewType() returns 1009; other rows
        // leave the container as it is.
        if (holder.getItemViewType() == 1009) {
            AdBannerHelper.loadBanner(context, playlistViewHolder.container);
        }
    }

    /**
     * 设置监听事件
     *
     * @param listener 监听事件
     */
    public void setListener(PlaylistActionListener listener) {
        this.listener = listener;
    }

    @Override
    public PlaylistViewHolder onCreateViewHolder(

            ViewGroup parent,

            int viewType) {

        // Every view type uses item_list, not attached to the parent because RecyclerView attaches
        // the row.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list, parent, false);
        return new PlaylistViewHolder(view);
    }

    /**
     * Holds the row's views, found once per inflation, including the container used for banners.
     */
    public class PlaylistViewHolder extends RecyclerView.ViewHolder {
    
    private TextView titleText;
    
    private ImageView moreButton;

            
    private ImageView coverImage;
            
    private TextView countText;
            
    private TextView artistText;
            
    private ViewGroup container;

            public PlaylistViewHolder(View itemView) {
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
     * Position-only callbacks, plus the more button as anchor.
     */
    public interface PlaylistActionListener {
        
        void onItemClick(int position);
        
        void onMoreClick(int position, View anchorView);
    }
}
