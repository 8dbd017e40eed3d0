package kx.music.equalizer.player.ui;

import android.app.Activity;
import android.os.Bundle;

import app.dialog.CreatePlaylistDialog;

/**
 * Creates a new playlist holding the songs of the "mSelectFolderList" extra, through the app's
 * create-playlist dialog; closes with it.
 */
public class PlaylistCreateActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CreatePlaylistDialog dialog = CreatePlaylistDialog.newInstanceForIds(this,
                getIntent().getLongArrayExtra("mSelectFolderList"));
        dialog.setOnDismissListener(d -> finish());
        dialog.show();
    }
}
