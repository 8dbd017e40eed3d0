package com.fenvaro.videoplayer;

import videomedia.MediaInfo;

/**
 * The A-B loop of the video player: the span (in ms, and as percentages of the length for the
 * preview marks) that plays over and over once both points are set.
 */
public class LoopModel {
    private static final LoopModel instance = new LoopModel();
    private boolean startSet;
    private boolean endSet;
    private int startPosition;
    private int endPosition;
    private float startPercent;
    private float endPercent;
    private boolean ready;
    private boolean enabled;
    private MediaInfo mediaInfo;

    public static LoopModel getInstance() {
        return instance;
    }

    public boolean isStartSet() {
        return startSet;
    }

    public void setStartSet(boolean startSet) {
        this.startSet = startSet;
    }

    public boolean isEndSet() {
        return endSet;
    }

    public void setEndSet(boolean endSet) {
        this.endSet = endSet;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public int getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }

    public void setStartPercent(int progress, int max) {
        startPercent = percent(progress, max);
    }

    public void setEndPercent(int progress, int max) {
        endPercent = percent(progress, max);
    }

    private static float percent(int progress, int max) {
        return max == 0 ? 0 : progress * 100f / max;
    }

    public float getStartPercent() {
        return startPercent;
    }

    public float getEndPercent() {
        return endPercent;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /** Both points are set and the loop is on. */
    public boolean isActive() {
        return enabled && ready;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Whether the panel stays open after B is set; this player has no such mode. */
    public boolean isEditing() {
        return false;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public void setMediaInfo(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public void clear() {
        startSet = false;
        endSet = false;
        startPosition = 0;
        endPosition = 0;
        startPercent = 0;
        endPercent = 0;
        ready = false;
        enabled = false;
        mediaInfo = null;
    }
}
