package com.fenvaro.video.mediadiscoverer.data.db.entity;

import androidx.room.Entity;
import androidx.room.Ignore;

import videomedia.MediaInfo;

/**
 * A video moved into the private list (table "private"); its file is kept encrypted.
 */
@Entity(tableName = "private")
public class PrivateVideo extends MediaInfo {
    public PrivateVideo() {
    }

    @Ignore
    public PrivateVideo(MediaInfo video) {
        super(video);
    }
}
