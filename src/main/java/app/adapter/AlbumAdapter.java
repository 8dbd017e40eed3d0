/*
 * Binds a list of Artist records into rows of the shared item_list layout, and installs a vertical
 * LinearLayoutManager when attached to a RecyclerView. Each bind casts the holder and the list
 * element, fills the title with the name and the second line with a song count, and loads cover
 * art from a URL built from the item id. Taps on the row or its more button go to the single
 * AlbumActionListener with the bound position. The list is kept by reference, so a caller who
 * changes it must notify the adapter.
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

import model.Artist;

import java.util.List;

/**
 * 专辑列表适配器
 *
 */
public class AlbumAdapter extends RecyclerView.Adapter {


    /**
     * Raw list whose elements are cast to Artist on bind; a null list yields zero rows rather than
     * an error.
     */
    private List items;

    /**
     * Used on every bind for string resources and as the image loader's context.
     */
    private Context context;

    
    /**
     * Null until setListener is called; the click handlers read it at tap time, so a listener set
     * after binding still receives taps.
     */
    private AlbumActionListener listener;

    /**
     * 构造函数，初始化适配器
     *
     * @param context 上下文对象
     * @param items   列表数据
     */
    public AlbumAdapter(Context context, List items) {

        this.context = context;
        this.items = items;
    }

    
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    
    @Override
    public int getItemViewType(int position) {
        // Delegates unchanged to the base adapter; onBindViewHolder compares this value against
        // 1009.
        int i = super.getItemViewType(position);
        return i;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Replaces any layout manager the RecyclerView already had each time this adapter is
        // attached, so callers need not set one.
        super.onAttachedToRecyclerView(recyclerView);
        // 设置RecyclerView的布局管理器为线性布局
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
    }

    public void onBindViewHolder(

            RecyclerView.ViewHolder
                    holder,
            final int position) {

        // 获取当前项
        AlbumViewHolder albumViewHolder = (AlbumViewHolder) holder;
        // Holders must be AlbumViewHolder and elements Artist; anything else throws
        // ClassCastException here.
        Artist item = (Artist) items.get(position);

        // 设置标题
        albumViewHolder.titleText.setText(item.getName());

        // 添加歌曲数量信息
        item.getCount();
        // Both the plural and singular suffixes are fetched on every bind, and the chosen one is
        // appended straight to the number: count 3 gives "3" followed by the item_songs text,
        // while count 1 or 0 gives the number followed by item_song.
        android.content.res.Resources resources = context.getResources();
        int id = R.string.item_songs;
        String string1 = resources.getString(id);
        android.content.res.Resources resources1 = context.getResources();
        int id1 = R.string.item_song;
        String string = resources1.getString(id1);
        String countText = item.getCount() > 1 ?
                item.getCount() + string1 :
                item.getCount() + string;
        // The count text goes into the tv_artist view; the holder's countText view is not written
        // here.
        albumViewHolder.artistText.setText(countText);

        // 加载封面图片，使用占位符图片作为默认值
        String url = ArtUrlBuilder.getArtistArtUrl(context, item.getId());
        // The cover URL is built from item.getId(), and ic_albums is the fallback image.
        ImageLoader.loadImage(context, url, R.drawable.ic_albums, 50, albumViewHolder.coverImage);
        // 设置列表项点击监听
        albumViewHolder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The position is captured when the row is bound, so the listener receives the
                    // index from that bind.
                    listener.onItemClick(position);
                }
            }
        });

        // 设置更多按钮点击监听
        albumViewHolder.moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The tapped more button itself is passed on as the anchor view.
                    listener.onMoreClick(position, view);
                }
            }
        });

        // A banner is loaded into the container only when holder.getItemViewType() returns 1009; other rows
        // leave the container as it is.
        if (holder.getItemViewType() == 1009) {
            AdBannerHelper.loadBanner(context, albumViewHolder.container);
        }
    }

    /**
     * 设置监听事件
     *
     * @param listener 监听事件
     */
    public void setListener(AlbumActionListener listener) {
        this.listener = listener;
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(

            ViewGroup parent,

            int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list, parent, false);
        // Every view type inflates the same item_list layout, not attached to the parent, because
        // RecyclerView adds the view itself.
        return new AlbumViewHolder(view);
    }

    /**
     * Looks up each child view once per inflation so that binds avoid repeated findViewById calls;
     * being an inner class, each holder keeps a reference to its adapter.
     */
    public class AlbumViewHolder extends RecyclerView.ViewHolder {
    
    private TextView titleText;
    
    private ImageView moreButton;

            
    private ImageView coverImage;
            
    private TextView countText;
            
    private TextView artistText;
            
    private ViewGroup container;

            public AlbumViewHolder(View itemView) {
                super(itemView);
                coverImage = itemView.findViewById(R.id.iv_cover);
                moreButton = itemView.findViewById(R.id.iv_more);
                titleText = itemView.findViewById(R.id.tv_title);
                artistText = itemView.findViewById(R.id.tv_artist);
                countText = itemView.findViewById(R.id.tv_songs_count);
                // Container that AdBannerHelper fills when the view type is 1009.
                container = itemView.findViewById(R.id.ad_view_container);
            }
        }

    
    /**
     * Callbacks receive only adapter positions, so mapping a position back to its item is left to
     * the caller.
     */
    public interface AlbumActionListener {
        
        void onItemClick(int position);
        
        void onMoreClick(int position, View anchorView);
    }
}
