package com.fenvaro.video.mediadiscoverer.data.db.dao;

import androidx.room.Dao;

/**
 * The recycle_bin table; nothing reads or writes it through here yet.
 */
@Dao
public interface RecycleBinDao {
}
