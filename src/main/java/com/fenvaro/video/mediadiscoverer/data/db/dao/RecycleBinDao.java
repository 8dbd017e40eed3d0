package com.fenvaro.video.mediadiscoverer.data.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;

import com.fenvaro.video.mediadiscoverer.data.db.entity.RecycledVideo;

@Dao
public interface RecycleBinDao {
    @Insert
    long insert(RecycledVideo video);
}
