/*
 * Lists NamedItem names in item_name_list rows and highlights one selected row. The list arrives
 * through setItems, which refreshes every row, and the selection through setSelectedPosition,
 * which refreshes only the old and new rows. On each bind, onBindViewHolder compares the position
 * with selectedPosition to choose the active color or the other background. Taps and long presses
 * are forwarded with their position to a NamedItemListener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import named.NamedItem;

import java.util.List;

/**
 * 命名列表适配器，用于显示可选择的命名项目
 *
 * @property context 上下文，用于访问资源
 * @property items 待显示的命名项目列表
 */
public class NamedListAdapter extends RecyclerView.Adapter {

    
    /**
     * Needed at bind time to resolve the two background colors.
     */
    private final Context context;

    
    /**
     * Null until setItems is called, which makes getItemCount report zero rows.
     */
    private List items;

    
    private NamedItemListener listener;

    // 选中项的位置
    private int selectedPosition = -1;

    /**
     * No list is taken here; the adapter shows nothing until setItems runs.
     */
    public NamedListAdapter(Context context) {
        this.context = context;
    }

    public void setItems(

            List items) {
        this.items = items;
        // Rebinds every row because the new list may differ in both length and content.
        notifyDataSetChanged();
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

        // 获取当前项的命名
        NameViewHolder nameViewHolder = (NameViewHolder) holder;
        // Elements must be NamedItem; the cast fails for anything else.
        NamedItem item = (NamedItem) items.get(position);

        // 设置名称文本
        nameViewHolder.nameText.setText(item.getName());

        // 设置选中状态的背景
        if (selectedPosition == position) {
            // 选中状态
            nameViewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.active));
        } else {

            // The other background must be set explicitly, because a recycled view may still carry
            // the active color from the position it showed before.
            nameViewHolder.itemView.setBackgroundColor(context.getResources().getColor(2131100931));
        }

        // 设置点击监听器
        nameViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });

        // 设置长按监听器
        nameViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

            
            @Override
            public boolean onLongClick(View view) {
                if (listener != null) {

                    listener.onItemLongClick(position);
                }

                // Returning true consumes the long press even when no listener is set, so no
                // ordinary click follows it.
                return true;
            }
        });
    }

    public void setListener(NamedItemListener namedItemListener) {
        this.listener = namedItemListener;
    }

    @Override
    public NameViewHolder onCreateViewHolder(

            ViewGroup parent,

            int viewType) {

        // Inflated without attaching, since RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_name_list, parent, false);
        return new NameViewHolder(view);
    }

    public class NameViewHolder extends RecyclerView.ViewHolder {
                private TextView nameText;

                public NameViewHolder(View itemView) {
                    super(itemView);
                    nameText = itemView.findViewById(R.id.name_text);
                }
            }

    /**
     * Both callbacks pass only the bound position.
     */
    public interface NamedItemListener {
        void onItemClick(int position);
        void onItemLongClick(int position);
    }

    /**
     * Order matters: the old index is notified before the field is overwritten, otherwise the old
     * row would keep its highlight. Selecting the already selected position just rebinds that row
     * twice.
     */
    public void setSelectedPosition(int position) {
        // 更新旧的选中项
        notifyItemChanged(selectedPosition);
        
        // 更新新的选中项
        this.selectedPosition = position;
        notifyItemChanged(position);
    }
}
