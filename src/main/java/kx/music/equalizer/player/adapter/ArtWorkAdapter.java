/*
 * Shows each image address in a cell of fixed height that Glide fills, and reports a tap with the
 * cell's position and address. setImages replaces the list and redraws the whole grid. The
 * listener is read at click time, so it can be set or changed after binding.
 */
package kx.music.equalizer.player.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The grid of InternetArtWorkActivity: one square thumbnail per image address found online; a
 * tap hands the address to the listener.
 */
public class ArtWorkAdapter extends RecyclerView.Adapter<ArtWorkAdapter.Holder> {

    public interface OnArtWorkClickListener {
        void onArtWorkClick(View view, int position, String imagePath);
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(ImageView view) {
            super(view);
        }
    }

    private final Context context;
    private List<String> images;
    private OnArtWorkClickListener listener;

    public ArtWorkAdapter(Context context, List<String> images) {
        this.context = context;
        this.images = images;
    }

    public void setOnArtWorkClickListener(OnArtWorkClickListener listener) {
        this.listener = listener;
    }

    public void setImages(List<String> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // 110 dp in pixels: at density 2.0 this gives 220 px of height, while the width fills the
        // column.
        int size = (int) (context.getResources().getDisplayMetrics().density * 110);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, size));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        String url = images.get(position);
        Glide.with(context).load(url).into((ImageView) holder.itemView);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read when the cell is clicked, so it follows moves since
                // binding; the address is the one captured when the cell was bound.
                listener.onArtWorkClick(v, holder.getAdapterPosition(), url);
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }
}
