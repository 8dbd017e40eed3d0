package com.fenvaro.video.mediadiscoverer.data.db.dao;

import androidx.room.Dao;

/** The table recycle_bin; nothing in the app reads or writes it yet. */
@Dao
public interface RecycleBinDao {
}
