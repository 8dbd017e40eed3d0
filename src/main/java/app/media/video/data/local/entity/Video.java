package app.media.video.data.local.entity;

import android.net.Uri;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.io.File;

import videomedia.MediaInfo;

/**
 * A row of the video database's video table (its columns as of version 4): a video with its
 * play count and where it was last left.
 */
@Entity(tableName = "video")
public class Video {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "video_id")
    public long id;
    @ColumnInfo(name = "folder_id")
    public long folderId;
    @ColumnInfo(name = "video_size")
    public long size;
    @ColumnInfo(name = "date_modified")
    public long dateModified;
    @ColumnInfo(name = "video_duration")
    public long duration;
    @ColumnInfo(name = "video_last_watch_time")
    public int position;
    @ColumnInfo(name = "video_last_watch_progress")
    public int progress;
    @ColumnInfo(name = "video_width")
    public int width;
    @ColumnInfo(name = "video_height")
    public int height;
    @ColumnInfo(name = "audio_track")
    public int audioTrack;
    @ColumnInfo(name = "video_audio_track_index")
    public int audioTrackIndex;
    @ColumnInfo(name = "thumbnail_error_count")
    public int thumbnailErrorCount;
    @ColumnInfo(name = "video_play_count")
    public int playCount;
    @ColumnInfo(name = "video_title")
    public String title;
    @ColumnInfo(name = "video_thumbnail")
    public String thumbnail;
    @ColumnInfo(name = "video_path")
    public String path;
    @ColumnInfo(name = "folder_path")
    public String folderPath;
    @ColumnInfo(name = "video_private_path")
    public String privatePath;
    @ColumnInfo(name = "video_is_private")
    public boolean isPrivate;
    @ColumnInfo(name = "recycle_bin_path")
    public String recycleBinPath;
    @ColumnInfo(name = "video_ext")
    public String ext;

    public Video() {
    }

    @Ignore
    public Video(Video other) {
        id = other.id;
        folderId = other.folderId;
        size = other.size;
        dateModified = other.dateModified;
        duration = other.duration;
        position = other.position;
        progress = other.progress;
        width = other.width;
        height = other.height;
        audioTrack = other.audioTrack;
        audioTrackIndex = other.audioTrackIndex;
        thumbnailErrorCount = other.thumbnailErrorCount;
        playCount = other.playCount;
        title = other.title;
        thumbnail = other.thumbnail;
        path = other.path;
        folderPath = other.folderPath;
        privatePath = other.privatePath;
        isPrivate = other.isPrivate;
        recycleBinPath = other.recycleBinPath;
        ext = other.ext;
    }

    /** The row of a video of the player's list. */
    @Ignore
    public Video(MediaInfo info) {
        id = info.getId();
        title = info.getTitle();
        path = info.getPath();
        duration = info.getDuration();
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public Uri getUri() {
        return path.startsWith("/") ? Uri.fromFile(new File(path)) : Uri.parse(path);
    }

    public long getDuration() {
        return duration;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
