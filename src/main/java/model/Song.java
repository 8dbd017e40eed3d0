package model;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * A song of the library, or an online song whose path is its URL.
 */
public class Song {
    /**
     * Type of a video played as a song; it is kept out of recently played and favourites.
     */
    public static final int TYPE_VIDEO = 7;

    private long id;
    private String title;
    private String artist;
    private String album;
    private long albumId;
    private long duration;
    private String path;
    private long size;
    private int type;
    private String coverUrl;

    public Song() {
    }

    public Song(long id, String title, String artist, String album, long albumId, long duration, String path, long size) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.albumId = albumId;
        this.duration = duration;
        this.path = path;
        this.size = size;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public long getAlbumId() {
        return albumId;
    }

    public long getDuration() {
        return duration;
    }

    public String getPath() {
        return path;
    }

    /**
     * An online song's address; it is kept as the path.
     */
    public String getUrl() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    /**
     * What the player opens: the URL of an online song, else the song's MediaStore row.
     */
    public Uri getUri() {
        if (MusicKind.isOnline(this)) {
            return Uri.parse(path);
        }
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
    }
}
