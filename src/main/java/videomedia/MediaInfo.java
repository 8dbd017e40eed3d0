package videomedia;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.io.File;

/**
 * One video of a play list: where it is and what the player shows for it. It is also a row of the
 * video library's table "video" (MediaDatabase); the private list and the recycle bin keep the
 * same columns.
 */
@Entity(tableName = "video")
public class MediaInfo implements Parcelable {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "video_id")
    private long id;
    @ColumnInfo(name = "video_title")
    private String title;
    @Ignore
    private String artist;
    @Ignore
    private long albumId;
    @ColumnInfo(name = "video_path")
    private String path;

    // The library's columns.
    @ColumnInfo(name = "folder_id")
    public long folderId;
    @ColumnInfo(name = "folder_path")
    public String folderPath;
    @ColumnInfo(name = "video_size")
    public long size;
    @ColumnInfo(name = "date_modified")
    public long dateModified;
    @ColumnInfo(name = "video_duration")
    public long duration;
    @ColumnInfo(name = "video_last_watch_time")
    public long lastWatchTime;
    @ColumnInfo(name = "video_last_watch_progress")
    public int lastWatchProgress;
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
    @ColumnInfo(name = "video_thumbnail")
    public String thumbnail;
    /** Where the encrypted copy of a private video lies. */
    @ColumnInfo(name = "video_private_path")
    public String privatePath;
    @ColumnInfo(name = "video_is_private")
    public boolean isPrivate;
    /** Where a video moved to the recycle bin lies. */
    @ColumnInfo(name = "recycle_bin_path")
    public String recycleBinPath;
    @ColumnInfo(name = "video_ext")
    public String ext;
    /** Where playing was left, in ms; the player keeps it in its own settings. */
    @Ignore
    public int position;

    public MediaInfo() {
    }

    /** A copy of the video's columns, for moving it to another table. */
    @Ignore
    public MediaInfo(MediaInfo other) {
        Parcel parcel = Parcel.obtain();
        other.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        read(parcel);
        parcel.recycle();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    /**
     * A file path or a content uri.
     */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Uri getUri() {
        return path.startsWith("/") ? Uri.fromFile(new File(path)) : Uri.parse(path);
    }

    public String getName() {
        return title;
    }

    /**
     * The length in ms; the player fills it in once the video is ready.
     */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    /** The video list's name for isPrivate: the video is kept encrypted among the private ones. */
    public Boolean getEncrypted() {
        return isPrivate;
    }

    public void setEncrypted(boolean encrypted) {
        isPrivate = encrypted;
    }

    public String getUriString() {
        return getUri().toString();
    }

    public String getMimeType() {
        return ext == null ? "video/*" : "video/" + ext.toLowerCase();
    }

    /** The file's name, with its extension. */
    public String getDisplayName() {
        return new File(path).getName();
    }

    public String getExtension() {
        return ext;
    }

    /** A private video's encrypted copy. */
    public String getLastCopyPath() {
        return privatePath;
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
        lastWatchProgress = progress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeLong(albumId);
        dest.writeString(path);
        dest.writeLongArray(new long[]{folderId, size, dateModified, duration, lastWatchTime});
        dest.writeIntArray(new int[]{lastWatchProgress, width, height, audioTrack, audioTrackIndex,
                thumbnailErrorCount, playCount, isPrivate ? 1 : 0});
        dest.writeStringArray(new String[]{folderPath, thumbnail, privatePath, recycleBinPath, ext});
    }

    private void read(Parcel in) {
        id = in.readLong();
        title = in.readString();
        artist = in.readString();
        albumId = in.readLong();
        path = in.readString();
        long[] longs = in.createLongArray();
        folderId = longs[0];
        size = longs[1];
        dateModified = longs[2];
        duration = longs[3];
        lastWatchTime = longs[4];
        int[] ints = in.createIntArray();
        lastWatchProgress = ints[0];
        width = ints[1];
        height = ints[2];
        audioTrack = ints[3];
        audioTrackIndex = ints[4];
        thumbnailErrorCount = ints[5];
        playCount = ints[6];
        isPrivate = ints[7] == 1;
        String[] strings = in.createStringArray();
        folderPath = strings[0];
        thumbnail = strings[1];
        privatePath = strings[2];
        recycleBinPath = strings[3];
        ext = strings[4];
    }

    public static final Creator<MediaInfo> CREATOR = new Creator<MediaInfo>() {
        @Override
        public MediaInfo createFromParcel(Parcel in) {
            MediaInfo info = new MediaInfo();
            info.read(in);
            return info;
        }

        @Override
        public MediaInfo[] newArray(int size) {
            return new MediaInfo[size];
        }
    };
}
