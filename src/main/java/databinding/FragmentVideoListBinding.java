/*
 * Binds a video list screen from fragment_video_list: the list, a text for empty search results,
 * and holders for the empty and permission layers. Each nested holder keeps its own root and
 * searches only inside it, so tv_empty and btn_permission are found only within their layers.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kx.music.equalizer.player.pro.R;

/** The views of a video list (fragment_video_list). */
public class FragmentVideoListBinding {
    public final View root;
    public final RecyclerView rvVideo;
    public final TextView tvSearchEmpty;
    public final EmptyBinding layoutEmpty;
    public final PermissionBinding layoutPermission;

    private FragmentVideoListBinding(View root) {
        this.root = root;
        rvVideo = root.findViewById(R.id.rv_video);
        tvSearchEmpty = root.findViewById(R.id.tv_search_empty);
        // Both layers are looked up from this root, so layout_empty and layout_permission must be
        // in fragment_video_list.
        layoutEmpty = new EmptyBinding(root.findViewById(R.id.layout_empty));
        layoutPermission = new PermissionBinding(root.findViewById(R.id.layout_permission));
    }

    public static FragmentVideoListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToParent goes straight to the inflater. When it is true, the inflater returns
        // parent, which then becomes root, and the id lookups still run beneath it.
        return new FragmentVideoListBinding(inflater.inflate(R.layout.fragment_video_list, parent, attachToParent));
    }

    public View getRoot() {
        return root;
    }

    /** The picture and text shown while a list is empty. */
    public static class EmptyBinding {
        public final View root;
        public final ImageView ivEmpty;
        public final TextView tvEmpty;

        /**
         * Package-private, so only the enclosing binding creates these holders.
         */
        EmptyBinding(View root) {
            this.root = root;
            ivEmpty = root.findViewById(R.id.iv_empty);
            tvEmpty = root.findViewById(R.id.tv_empty);
        }

        public View getRoot() {
            return root;
        }
    }

    /** The button that asks for the storage permission. */
    public static class PermissionBinding {
        public final View root;
        public final View btnPermission;

        /**
         * Like EmptyBinding, it finds its one button inside the permission layer only.
         */
        PermissionBinding(View root) {
            this.root = root;
            btnPermission = root.findViewById(R.id.btn_permission);
        }

        public View getRoot() {
            return root;
        }
    }
}
