package com.fenvaro.baselyric.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.lyric.LyricApi;
import kx.music.equalizer.player.pro.R;

/**
 * Shown when the song has no lyric: says so, and searches the web for the song's lyric.
 */
public class LyricEmptyView extends LinearLayout {
    private String name = "";

    public LyricEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        TextView text = new TextView(context);
        text.setText(R.string.lyric_empty_text);
        addView(text);
        Button search = new Button(context);
        search.setText(R.string.lyric_search_online);
        search.setOnClickListener(v -> LyricApi.searchLyricOnline(context, name));
        addView(search);
    }

    /**
     * The song the search is for: its id, the name it is searched by, and its length.
     */
    public void setSong(long songId, String name, long duration) {
        this.name = name;
    }
}
