/*
 * Carries one song match (id, name, artist, lyric and album picture URL) plus an int status; only
 * the lyric and the status can be written after construction. equals, hashCode and toString cover
 * the five constructor fields and leave status out, so two results differing only in status
 * compare equal and hash alike. The Companion instance has no members.
 */
package app.script;

import java.util.Objects;

/**
 * 脚本执行结果封装类
 *
 * @property netEaseSongId 音乐ID
 * @property netEaseSongName 歌名
 * @property netEaseArtistName 歌手
 * @property netEaseSongLyric 歌词
 * @property netEaseAlbumPicUrl 专辑封面
 */
public final class ScriptResult {
    public static final Companion Companion = new Companion();

    private long netEaseSongId;
    private String netEaseSongName;
    private String netEaseArtistName;
    private String netEaseSongLyric;
    private String netEaseAlbumPicUrl;

    
    /**
     * Set only through setStatus; this class has no getter for it.
     */
    private int status;

    /**
     * Any of the four strings may be null; equals and hashCode use the null-tolerant Objects
     * helpers for them.
     */
    public ScriptResult(long netEaseSongId, String netEaseSongName, String netEaseArtistName, String netEaseSongLyric, String netEaseAlbumPicUrl) {
        this.netEaseSongName = netEaseSongName;
        this.netEaseArtistName = netEaseArtistName;
        this.netEaseSongLyric = netEaseSongLyric;
        this.netEaseAlbumPicUrl = netEaseAlbumPicUrl;
        this.netEaseSongId = netEaseSongId;
    }

    
    public final String getNetEaseAlbumPicUrl() {
        return netEaseAlbumPicUrl;
    }

    
    public final String getNetEaseArtistName() {
        return netEaseArtistName;
    }

    
    public final long getNetEaseSongId() {
        return netEaseSongId;
    }

    
    public final String getNetEaseSongLyric() {
        return netEaseSongLyric;
    }

    
    public final String getNetEaseSongName() {
        return netEaseSongName;
    }

    
    /**
     * Changing the lyric changes equals and hashCode, so a result should not be changed while it
     * is a key in a hash-based collection.
     */
    public final void setNetEaseSongLyric(String netEaseSongLyric) {
        this.netEaseSongLyric = netEaseSongLyric;
    }


    
    public final void setStatus(int i) {
        this.status = i;
    }

    @Override

    public boolean equals(

            Object other

    ) {
        if (this == other) return true;

        // Because the class is final, this instanceof test admits only ScriptResult instances,
        // keeping equals symmetric.
        if (!(other instanceof ScriptResult)) return false;

        ScriptResult that = (ScriptResult) other;

        if (netEaseSongId != that.netEaseSongId) return false;

        if (!Objects.equals(netEaseSongName, that.netEaseSongName)) return false;

        if (!Objects.equals(netEaseArtistName, that.netEaseArtistName)) return false;

        if (!Objects.equals(netEaseSongLyric, that.netEaseSongLyric)) return false;

        if (!Objects.equals(netEaseAlbumPicUrl, that.netEaseAlbumPicUrl)) return false;

        return true;
    }
    @Override

    public int hashCode() {
        // Combines the five fields in declaration order with multiplier 31; a null string adds 0
        // through Objects.hashCode.
        return (((Long.hashCode(netEaseSongId) * 31 + Objects.hashCode(netEaseSongName)) * 31 + Objects.hashCode(netEaseArtistName)) * 31 + Objects.hashCode(netEaseSongLyric)) * 31 + Objects.hashCode(netEaseAlbumPicUrl);
    }
    @Override

    public String toString() {
        // The full lyric is included, so the result can be long.
        return "ScriptResult(netEaseSongId=" + netEaseSongId + ", netEaseSongName=" + netEaseSongName + ", netEaseArtistName=" + netEaseArtistName + ", netEaseSongLyric=" + netEaseSongLyric + ", netEaseAlbumPicUrl=" + netEaseAlbumPicUrl + ")";
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
