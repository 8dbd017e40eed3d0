/*
 * Presents Playlist2 entries as check-box rows (item_check_list) whose checked state lives on each
 * item, not in the adapter. A tap flips the item's flag, rebinds that row and notifies a
 * SelectionChangedListener. selectById and toggleSelectAll change flags in code and refresh rows
 * themselves, while getSelectedItems, areAllSelected and findPositionById read the flags back by
 * scanning the list. Because the state is stored on the items, the caller's own Playlist2 objects
 * reflect every change.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import model.Playlist2;

import java.util.ArrayList;
import java.util.List;

/**
 * 可选择音乐适配器
 *
 */
public class SelectableTrackAdapter extends RecyclerView.Adapter {


    /**
     * Cast to List<Playlist2> in the scans without checks, so every element must be a Playlist2.
     */
    private List items;

    private Context context;

    
    /**
     * Notified only for taps; selectById and toggleSelectAll change items without calling it.
     */
    private SelectionChangedListener listener;

    /**
     * 构造函数，初始化适配器
     *
     * @param context 上下文
     * @param items   歌单列表
     */
    public SelectableTrackAdapter(Context context, List items) {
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

        // 获取当前项的歌单
        CheckViewHolder checkViewHolder = (CheckViewHolder) holder;
        // The check box is set from item.isChecked() on every bind, so a recycled row shows its new item's
        // state.
        Playlist2 item = (Playlist2) items.get(position);

        // 设置标题
        checkViewHolder.titleText.setText(item.getName());

        // 设置固定的封面图标
        checkViewHolder.coverImage.setImageResource(R.drawable.ic_songs_list);
        // 设置选中状态
        checkViewHolder.checkBox.setChecked(item.isChecked());

        // 点击事件处理
        checkViewHolder.itemView.setOnClickListener(new View.OnClickListener() {

            // The toggle writes to the item captured at bind, then rebinds only this row. The
            // check_box payload does not narrow the redraw, because only the two-argument
            // onBindViewHolder is implemented and the default three-argument version calls it.
            @Override
            public void onClick(
                    View view

            ) {
                // 切换选中状态
                item.setChecked(!item.isChecked());

                // 通知数据项发生变化
                notifyItemChanged(position, R.id.check_box);

                // Runs after the flag has changed, so isChecked read inside the callback sees the
                // new value.
                if (listener != null) {
                    // 调用监听器的回调方法
                    listener.onItemChecked(position);
                }
            }
        });
    }

    /**
     * 获取所有选中的歌单
     *
     * @return 选中的歌单列表
     */
    public List<Playlist2> getSelectedItems() {
        
        // A new list on each call, in adapter order; empty when items is null or nothing is
        // checked.
        List<Playlist2> selectedItems = new ArrayList<>();
        // 遍历所有歌单，找出所有选中的歌单
        if (items != null) {
            for (Playlist2 artist : (List<Playlist2>) items) {
                if (artist.isChecked()) {
                    selectedItems.add(artist);
                }
            }
        }
        return selectedItems;
    }

    /**
     * 查找指定歌单在列表中的位置
     *
     * @param id 歌单ID
     * @return 歌单在列表中的位置，未找到时返回-1
     */
    public int findPositionById(long id) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                // Returns the first match; duplicate ids after it are never reached.
                if (((Playlist2) items.get(i)).getId() == id) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 判断所有歌单是否都被选中
     *
     * @return 是否都被选中，列表为空引用时返回false
     */
    public boolean areAllSelected() {
        if (items != null) {
            for (Playlist2 artist : (List<Playlist2>) items) {
                if (!artist.isChecked()) {
                    return false;
                }
            }
            // An empty list has no unchecked item and so counts as all selected; only a null list
            // returns false.
            return true;
        }
        return false;
    }

    /**
     * 设置监听事件
     *
     * @param listener 监听事件
     */
    public void setListener(SelectionChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public CheckViewHolder onCreateViewHolder(

            ViewGroup parent,

            int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_check_list, parent, false);
        return new CheckViewHolder(view);
    }

    /**
     * 选择指定ID的歌单
     *
     * @param id 歌单ID
     */
    public void selectById(long id) {
        // 遍历所有歌单，找出指定ID的歌单
        if (items != null) {
            // Only checks, never unchecks, and stops at the first matching id; an unknown id
            // changes nothing and refreshes no row.
            for (int i = 0; i < items.size(); i++) {
                Playlist2 item = (Playlist2) items.get(i);

                if (item.getId() == id) {
                    item.setChecked(true);
                    notifyItemChanged(i, R.id.check_box);
                    return;
                }
            }
        }
    }

    // 全部已选中时全部取消，否则全部选中
    public void toggleSelectAll() {
        if (items != null) {
            // Example: with three items of which two are checked, areAllSelected is false, so all
            // three become checked; calling again unchecks all three. An empty list takes the
            // uncheck branch and has nothing to change.
            if (areAllSelected()) {
                for (Playlist2 album : (List<Playlist2>) items) {
                    album.setChecked(false);
                }
            } else {
                for (Playlist2 artist : (List<Playlist2>) items) {
                    artist.setChecked(true);
                }
            }

            // Any item may have flipped, so every row is rebound.
            notifyDataSetChanged();
        }
    }

    /**
     * 选择状态改变监听接口
     */

    public interface SelectionChangedListener {
        
        void onItemChecked(int position);
    }

    /**
     * 带选择框的列表项
     */

    public class CheckViewHolder extends RecyclerView.ViewHolder {
    
    private CheckBox checkBox;
    
    private TextView titleText;

            
    private ImageView coverImage;
            
    private TextView artistText;
            
    private TextView countText;

            /**
             * Finds the views once per inflation; the artist line's visibility is set here, so
             * binds never touch it.
             */
            public CheckViewHolder(View itemView) {
                super(itemView);
                checkBox = itemView.findViewById(R.id.check_box);
                coverImage = itemView.findViewById(R.id.iv_cover);
                titleText = itemView.findViewById(2131296969);
                artistText = itemView.findViewById(2131296957);
                // countText is taken from tv_song_name and is not bound anywhere in this adapter.
                countText = itemView.findViewById(R.id.tv_song_name);
                artistText.setVisibility(8);
            }
        }
}
