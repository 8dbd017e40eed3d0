package kx.music.equalizer.player.common;

import android.view.View;

/**
 * The actions of the bulk-selection bar.
 */
public interface BulkActionListener {
    void doWhenClickAddPlaylist(View view);

    void doWhenClickAddQueue(View view);

    void doWhenClickBack(View view);

    void doWhenClickDelete(View view);
}
