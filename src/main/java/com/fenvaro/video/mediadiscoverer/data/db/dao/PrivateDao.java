/*
 * Room access to the table private: all rows as observable LiveData, one row by video_id (null
 * when absent), an insert returning the new row id, and delete by primary key.
 */
package com.fenvaro.video.mediadiscoverer.data.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import com.fenvaro.video.mediadiscoverer.data.db.entity.PrivateVideo;

import java.util.List;

@Dao
public interface PrivateDao {
    @Query("SELECT * FROM private")
    LiveData<List<PrivateVideo>> getVideos();

    @Query("SELECT * FROM private WHERE video_id = :id")
    PrivateVideo getVideo(long id);

    @Insert
    long insert(PrivateVideo video);

    @Delete
    void delete(PrivateVideo video);
}
