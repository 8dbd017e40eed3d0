/*
 * Builds a single-choice list in code, with no layout resource: first the names from
 * MediaSessionManager's visualizerNames, then four numbered styles. The row given by the intent's
 * eq_visualizer_index starts checked (0 if missing). A tap saves that row's position and closes
 * the screen with RESULT_OK.
 */
package com.fenvaro.visualizerlib.eq;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import engine.MediaSessionManager;
import kx.music.equalizer.player.pro.R;

/**
 * Picks the visualizer mode: the OpenGL visualizers, then the four view styles. The pick is stored
 * under visualizer_lib_eq_visualizer_index, where the visualizer screen reads it back.
 */
public class EqVisualizerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copied into an ArrayList because Arrays.asList is fixed-size, and add would throw on it.
        List<String> modes = new ArrayList<>(Arrays.asList(MediaSessionManager.getInstance().visualizerNames));
        // Positions follow list order: with three visualizer names, style 1 is position 3 and
        // style 4 is position 6.
        for (int i = 1; i <= 4; i++) {
            modes.add(getString(R.string.visualizer_style, i));
        }
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, modes));
        list.setItemChecked(getIntent().getIntExtra("eq_visualizer_index", 0), true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The raw list position is stored. apply writes to disk in the background, but
                // readers of these preferences see the new value as soon as this returns.
                PreferenceManager.getDefaultSharedPreferences(EqVisualizerActivity.this).edit()
                        .putInt("visualizer_lib_eq_visualizer_index", position).apply();
                setResult(RESULT_OK);
                finish();
            }
        });
        setContentView(list);
    }
}
