package com.fenvaro.video.mediadiscoverer.data.db.dao;

import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.Update;

import app.media.video.data.local.entity.Video;

/**
 * The video table.
 */
@Dao
public interface VideoDao {
    @Update
    void update(Video video);

    @Query("SELECT * FROM video WHERE video_id = :id")
    Video getVideo(long id);
}
