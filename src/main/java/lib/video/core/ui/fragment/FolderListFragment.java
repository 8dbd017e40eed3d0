/*
 * Lists the library's folders, each row showing the folder's name and video count, and opens the
 * folder's detail screen on a tap. The view model comes from the activity's scope, so it is shared
 * with the activity's other pages, and getFolders delivers rows already sorted by its folder sort.
 * Each emission refills the adapter and shows the empty text when there are no folders.
 */
package lib.video.core.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.video.mediadiscoverer.data.db.entity.Folder;
import com.fenvaro.video.ui.activity.FolderDetailsActivity;

import java.util.ArrayList;
import java.util.List;

import kx.music.equalizer.player.pro.R;
import lib.video.core.ui.adapter.LibraryRowAdapter;
import lib.video.core.data.viewmodel.VideoViewModel;

/**
 * The folders of the video library with their counts; a tap opens the folder's videos.
 */
public class FolderListFragment extends Fragment {
    private final List<Folder> folders = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_library_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The provider is scoped to the activity, so every fragment there asking for this class
        // gets the same instance; the factory only runs the first time.
        VideoViewModel viewModel = new ViewModelProvider(requireActivity(), new VideoViewModel.Factory(requireActivity().getApplication()))
                .get(VideoViewModel.class);
        TextView emptyView = view.findViewById(R.id.video_list_empty);
        RecyclerView list = view.findViewById(R.id.video_list);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        LibraryRowAdapter<Folder> adapter = new LibraryRowAdapter<>(folders, (holder, folder) -> {
            // Folder rows reuse the video row layout, so its overflow button is hidden.
            holder.itemView.findViewById(R.id.video_item_more).setVisibility(View.GONE);
            ((TextView) holder.itemView.findViewById(R.id.video_item_title)).setText(folder.name);
            ((TextView) holder.itemView.findViewById(R.id.video_item_info)).setText(
                    getString(R.string.video_count, folder.videoCount));
            // The detail screen receives the folder's id, name and path as extras.
            holder.itemView.setOnClickListener(v -> startActivity(new Intent(requireContext(), FolderDetailsActivity.class)
                    .putExtra("folder_id", folder.id).putExtra("folder_name", folder.name)
                    .putExtra("folder_path", folder.path)));
        });
        list.setAdapter(adapter);
        // getFolders builds a new sorted LiveData on each call, so it is observed once per view,
        // tied to the view's lifecycle so updates stop when the view is destroyed.
        viewModel.getFolders().observe(getViewLifecycleOwner(), value -> adapter.submit(value, emptyView));
    }
}
