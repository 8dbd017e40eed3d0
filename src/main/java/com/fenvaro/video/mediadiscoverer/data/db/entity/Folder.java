package com.fenvaro.video.mediadiscoverer.data.db.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A folder of videos (table "folder"); the database's triggers keep its count and cover.
 */
@Entity(tableName = "folder")
public class Folder {
    /** The media store's bucket id of the folder. */
    @PrimaryKey
    @ColumnInfo(name = "folder_id")
    public long id;
    @ColumnInfo(name = "folder_name")
    public String name;
    @ColumnInfo(name = "folder_path")
    public String path;
    @ColumnInfo(name = "video_count")
    public int videoCount;
    @ColumnInfo(name = "folder_cover")
    public String cover;
}
