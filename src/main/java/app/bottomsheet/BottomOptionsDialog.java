package app.bottomsheet;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.music.base.net.entity.MusicItem;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import resources.Layouts;
import resources.ViewIds;

/**
 * Bottom sheet with a title, a subtitle and a list of options; a tapped option goes to
 * onOptionSelected. It holds the online songs (MusicItem.Detail) the options act on.
 */
public class BottomOptionsDialog extends BottomSheetDialog {
    private final List<BottomOption> options = new ArrayList<>();
    private List<MusicItem.Detail> songDetails = new ArrayList<>();
    private int position;
    private int style;
    private View root;

    public BottomOptionsDialog(Activity activity) {
        super(activity);
        setLayout(Layouts.bottomOptionsSheet);
    }

    /**
     * The layout must hold the title, subtitle and option list ids of ViewIds.
     */
    public void setLayout(int layoutId) {
        root = LayoutInflater.from(getContext()).inflate(layoutId, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView list = root.findViewById(ViewIds.sheetOptions);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        OptionsAdapter adapter = new OptionsAdapter(options);
        adapter.setListener((optionsAdapter, option, index) -> onOptionSelected(option, index));
        list.setAdapter(adapter);
        if (style != 0) {
            root.setBackgroundResource(style);
        }
        setContentView(root);
    }

    public void onOptionSelected(BottomOption bottomOption, int position) {
    }

    /**
     * The sheet's background (a colour or drawable resource).
     */
    public void setStyle(int style) {
        this.style = style;
    }

    public void setSheetStyle(int style) {
        setStyle(style);
    }

    public void setOptions(String[] labels) {
        setOptions(labels, new Integer[0]);
    }

    /**
     * Labels and icons pair by index; a label without an icon gets none.
     */
    public void setOptions(String[] labels, Integer[] icons) {
        options.clear();
        for (int i = 0; i < labels.length; i++) {
            options.add(new BottomOption(labels[i], i < icons.length ? icons[i] : 0));
        }
    }

    public void setMenuItems(String[] labels, Integer[] icons) {
        setOptions(labels, icons);
    }

    /**
     * The online songs the options act on; the one at position is shown as the title.
     */
    public void setDetails(int position, List details) {
        setPosition(position);
        songDetails = details;
        MusicItem.Detail detail = songDetails.get(position);
        getTitleView().setText(detail.getTitle());
        getSubtitleView().setText(detail.getAuthor_name());
    }

    public void bindSongs(int position, List details) {
        setDetails(position, details);
    }

    public void setSongs(int position, List songs) {
        setDetails(position, songs);
    }

    public List<MusicItem.Detail> getSongDetails() {
        return songDetails;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public TextView getTitleView() {
        return root.findViewById(ViewIds.sheetTitle);
    }

    public TextView getSubtitleView() {
        return root.findViewById(ViewIds.sheetSubtitle);
    }

    public void showSheet() {
        show();
    }
}
