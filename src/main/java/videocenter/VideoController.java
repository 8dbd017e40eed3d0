package videocenter;

import android.content.Context;
import android.content.Intent;

import com.fenvaro.video.ui.activity.VideoPlayActivity;
import com.fenvaro.video.ui.widget.player.PlayerUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import videomedia.MediaInfo;
import videooptions.PlaylistOptions;

/**
 * Starts the video player on a list.
 */
public class VideoController {
    /**
     * Plays the list from its start index (shuffled, the start video first) and opens the player
     * screen.
     */
    public void play(Context context, PlaylistOptions options) {
        List<MediaInfo> songs = new ArrayList<>(options.getSongs());
        int start = options.getStartIndex();
        if (options.isShuffle()) {
            MediaInfo first = songs.remove(start);
            Collections.shuffle(songs);
            songs.add(0, first);
            start = 0;
        }
        PlayerUtils.getInstance(context).setPlaylist(songs, start);
        context.startActivity(new Intent(context, VideoPlayActivity.class));
    }
}
