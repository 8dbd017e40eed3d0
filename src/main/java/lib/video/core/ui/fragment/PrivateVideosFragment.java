package lib.video.core.ui.fragment;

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

import com.fenvaro.video.mediadiscoverer.data.db.entity.PrivateVideo;

import java.util.ArrayList;
import java.util.List;

import kx.music.equalizer.player.pro.R;
import lib.video.core.ui.adapter.LibraryRowAdapter;
import lib.video.core.ViewIds;
import lib.video.core.data.viewmodel.VideoViewModel;

/**
 * The private videos, behind the PIN; a tap decrypts the video back into the library.
 */
public class PrivateVideosFragment extends Fragment {
    public static final String TAG = "PrivateVideosFragment";
    private final List<PrivateVideo> videos = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_library_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            getParentFragmentManager().beginTransaction().add(ViewIds.fl_container, new PinCodeFragment(), PinCodeFragment.TAG).commit();
        }
        VideoViewModel viewModel = new ViewModelProvider(requireActivity(), new VideoViewModel.Factory(requireActivity().getApplication()))
                .get(VideoViewModel.class);
        TextView emptyView = view.findViewById(R.id.video_list_empty);
        RecyclerView list = view.findViewById(R.id.video_list);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        LibraryRowAdapter<PrivateVideo> adapter = new LibraryRowAdapter<>(videos, (holder, video) -> {
            holder.itemView.findViewById(R.id.video_item_more).setVisibility(View.GONE);
            ((TextView) holder.itemView.findViewById(R.id.video_item_title)).setText(video.getTitle());
            holder.itemView.setOnClickListener(v -> viewModel.setVideoPrivate(video, false));
        });
        list.setAdapter(adapter);
        viewModel.getPrivateVideos().observe(getViewLifecycleOwner(), value -> adapter.submit(value, emptyView));
    }
}
