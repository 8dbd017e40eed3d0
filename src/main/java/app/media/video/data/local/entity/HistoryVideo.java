package app.media.video.data.local.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import videomedia.MediaInfo;

/**
 * A row of the video database's watch history, which keeps private videos' play count and last
 * position (their own rows are not in the video table).
 */
@Entity(tableName = "history_video")
public class HistoryVideo {
    @PrimaryKey
    @ColumnInfo(name = "video_id")
    public long id;
    @ColumnInfo(name = "video_title")
    public String name;
    @ColumnInfo(name = "video_path")
    public String path;
    @ColumnInfo(name = "video_is_private")
    public boolean isPrivate;
    @ColumnInfo(name = "video_play_count")
    public int playCount;
    @ColumnInfo(name = "video_last_watch_time")
    public int position;
    @ColumnInfo(name = "video_last_watch_progress")
    public int progress;

    public HistoryVideo() {
    }

    @Ignore
    public HistoryVideo(MediaInfo video) {
        path = video.getPath();
        playCount = video.playCount;
        position = video.position;
        progress = video.lastWatchProgress;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }
}
