package com.fenvaro.video.mediadiscoverer.data.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.fenvaro.video.mediadiscoverer.data.db.entity.Folder;

import java.util.List;

@Dao
public interface FolderDao {
    @Query("SELECT * FROM folder")
    LiveData<List<Folder>> getFolders();

    /** A folder that is there already is kept with its count. */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insert(Folder folder);
}
