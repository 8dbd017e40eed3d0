package com.fenvaro.video.mediadiscoverer.data.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;

import app.media.video.data.local.entity.HistoryVideo;

/**
 * The watch history of private videos; a video played again replaces its row.
 */
@Dao
public interface HistoryVideoDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(HistoryVideo video);
}
