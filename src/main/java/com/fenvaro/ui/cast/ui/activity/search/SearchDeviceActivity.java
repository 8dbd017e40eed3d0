/*
 * Runs one renderer search when the screen opens and lists the found devices by name; the names
 * are added in the device list's order, so a row's position picks its device. Nothing is set and
 * no result is given until a row is tapped.
 */
package com.fenvaro.ui.cast.ui.activity.search;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import control.MediaRenderer;
import renderer.RendererManager;
import session.CastMediaManager;

/**
 * Lists the renderers found on the network; picking one makes it the cast device and returns OK.
 */
public class SearchDeviceActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent().getBooleanExtra("theme_dark", false)) {
            // Set before super.onCreate so the list is built in that theme.
            setTheme(com.google.android.material.R.style.Theme_MaterialComponents);
        }
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("clear_media_data", false)) {
            // The clear_media_data extra drops the current cast media before a device is picked.
            CastMediaManager.instance.setCurrentMedia(null);
        }
        List<MediaRenderer> devices = MediaRenderer.search();
        List<String> names = new ArrayList<>();
        for (MediaRenderer device : devices) {
            names.add(device.getName());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            RendererManager.instance.setDevice(devices.get(position));
            setResult(RESULT_OK);
            finish();
        });
        setContentView(list);
    }
}
