package com.fenvaro.video.mediadiscoverer.data.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import videomedia.MediaInfo;

@Dao
public interface VideoDao {
    @Query("SELECT * FROM video")
    LiveData<List<MediaInfo>> getVideos();

    @Query("SELECT * FROM video")
    List<MediaInfo> getAll();

    /** The videos played, the last played first; at most limit of them (-1: all). */
    @Query("SELECT * FROM video WHERE video_last_watch_time > 0 ORDER BY video_last_watch_time DESC LIMIT :limit")
    LiveData<List<MediaInfo>> getRecentVideos(int limit);

    @Query("SELECT * FROM video WHERE video_id = :id")
    MediaInfo getVideo(long id);

    /** Takes every video off the played list. */
    @Query("UPDATE video SET video_last_watch_time = 0")
    void clearRecentVideos();

    @Insert
    long insert(MediaInfo video);

    @Update
    void update(MediaInfo video);

    @Delete
    void delete(MediaInfo video);
}
