package com.fenvaro.video.mediadiscoverer.data.db.entity;

import androidx.room.Entity;
import androidx.room.Ignore;

import videomedia.MediaInfo;

/**
 * A video moved to the recycle bin (table "recycle_bin").
 */
@Entity(tableName = "recycle_bin")
public class RecycledVideo extends MediaInfo {
    public RecycledVideo() {
    }

    @Ignore
    public RecycledVideo(MediaInfo video) {
        super(video);
    }
}
