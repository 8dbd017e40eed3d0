package com.fenvaro.video.mediadiscoverer.data.db.entity;

import androidx.room.Entity;

import videomedia.MediaInfo;

/**
 * A video moved to the recycle bin (table "recycle_bin").
 */
@Entity(tableName = "recycle_bin")
public class RecycledVideo extends MediaInfo {
}
