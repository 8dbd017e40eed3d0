package lib.video.core.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.video.ui.activity.PrivateVideosActivity;
import com.fenvaro.video.ui.widget.player.PlayerUtils;

import java.util.ArrayList;
import java.util.List;

import kx.music.equalizer.player.pro.R;
import lib.video.core.ui.adapter.LibraryRowAdapter;
import lib.video.core.data.viewmodel.VideoViewModel;
import videocenter.CenterProvider;
import videomedia.MediaInfo;
import videooptions.PlaylistOptions;

/**
 * A list of videos: all of the library, one folder's or a search's matches. A tap plays the list
 * from that video; a row's menu renames, deletes, moves to the recycle bin or makes private.
 */
public class VideoListFragment extends Fragment {
    public static final String TAG = "VideoListFragment";
    private final List<MediaInfo> videos = new ArrayList<>();
    private VideoViewModel viewModel;
    private TextView emptyView;
    private LibraryRowAdapter<MediaInfo> adapter;

    public static VideoListFragment newInstance() {
        return new VideoListFragment();
    }

    public static VideoListFragment newFolderInstance(long folderId) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle args = new Bundle();
        args.putLong("folder_id", folderId);
        fragment.setArguments(args);
        return fragment;
    }

    public static VideoListFragment newSearchInstance(String query) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle args = new Bundle();
        args.putString("query", query);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_library_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(requireActivity(), new VideoViewModel.Factory(requireActivity().getApplication()))
                .get(VideoViewModel.class);
        emptyView = view.findViewById(R.id.video_list_empty);
        RecyclerView list = view.findViewById(R.id.video_list);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new LibraryRowAdapter<>(videos, (holder, video) -> {
            ((TextView) holder.itemView.findViewById(R.id.video_item_title)).setText(video.getTitle());
            ((TextView) holder.itemView.findViewById(R.id.video_item_info)).setText(
                    DateUtils.formatElapsedTime(video.duration / 1000) + "  " + Formatter.formatFileSize(requireContext(), video.size));
            holder.itemView.setOnClickListener(v -> play(holder.getBindingAdapterPosition()));
            holder.itemView.findViewById(R.id.video_item_more).setOnClickListener(v -> showMenu(v, video));
        });
        list.setAdapter(adapter);
        Bundle args = getArguments();
        LiveData<List<MediaInfo>> source;
        if (args != null && args.containsKey("folder_id")) {
            source = viewModel.getFolderVideos(args.getLong("folder_id"));
        } else if (args != null && args.containsKey("query")) {
            source = viewModel.searchVideos(args.getString("query"));
        } else {
            source = viewModel.getVideos();
        }
        source.observe(getViewLifecycleOwner(), this::show);
    }

    private void show(List<MediaInfo> list) {
        adapter.submit(list, emptyView);
    }

    /** Plays the list from the video at the position in the video player. */
    private void play(int position) {
        PlayerUtils.getInstance(requireContext()).updatePlayTime(videos.get(position), System.currentTimeMillis());
        PlaylistOptions options = new PlaylistOptions.Builder().setSongs(new ArrayList<>(videos)).setStartIndex(position).build();
        CenterProvider.get().getController().play(requireContext(), options);
    }

    private void showMenu(View anchor, MediaInfo video) {
        PopupMenu menu = new PopupMenu(requireContext(), anchor);
        menu.inflate(R.menu.menu_video_item);
        menu.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            if (id == R.id.video_menu_rename) {
                EditText input = new EditText(requireContext());
                input.setText(video.getTitle());
                new AlertDialog.Builder(requireContext())
                        .setTitle(R.string.video_menu_rename)
                        .setView(input)
                        .setPositiveButton(R.string.ok, (dialog, which) -> viewModel.renameVideo(video, input.getText().toString().trim()))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            } else if (id == R.id.video_menu_delete) {
                new AlertDialog.Builder(requireContext())
                        .setMessage(R.string.video_delete_tip)
                        .setPositiveButton(R.string.ok, (dialog, which) -> viewModel.deleteVideo(video))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            } else if (id == R.id.video_menu_recycle) {
                viewModel.moveToRecycleBin(video);
            } else if (id == R.id.video_menu_private) {
                startActivity(new Intent(requireContext(), PrivateVideosActivity.class).putExtra("video", video));
            }
            return true;
        });
        menu.show();
    }
}
