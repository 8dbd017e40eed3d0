package app.media.video.data.local.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A row of the video database's folder table: the video count and cover that its triggers keep.
 */
@Entity(tableName = "folder")
public class Folder {
    @PrimaryKey
    @ColumnInfo(name = "folder_id")
    public long id;
    @ColumnInfo(name = "video_count")
    public int videoCount;
    @ColumnInfo(name = "folder_cover")
    public String cover;
}
