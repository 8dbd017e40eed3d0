/*
 * Holds one song's library fields (id, title, artist, album, duration, path, size) plus optional
 * online and AI-song details filled in through setters. The eight-argument constructor sets the
 * library fields. All other fields start at Java defaults, except songId, which starts empty.
 * MusicKind reads path and duration to tell online songs apart, and getUri picks between the path
 * and a MediaStore content URI on that basis. copy gives an independent object to edit.
 */
package model;

import android.content.ContentUris;
import android.provider.MediaStore;

/**
 * A song of the library, or an online song whose path is its URL.
 */
public class Song implements Cloneable {
    /**
     * Type of a video played as a song; it is kept out of recently played and favourites.
     */
    public static final int TYPE_VIDEO = 7;

    /**
     * The MediaStore audio id; getUri appends it to the external audio content URI for songs that
     * are not online.
     */
    private long id;
    private String title;
    private String artist;
    private String album;
    private long albumId;
    /**
     * MusicKind treats an online song with a value of 0 or less as radio and shows no duration for
     * it.
     */
    private long duration;
    /**
     * A file path for library songs, or an http(s) URL for online ones; MusicKind.isOnline decides
     * by this prefix.
     */
    private String path;
    private long size;
    private int type;
    private String coverUrl;
    private boolean checked;
    // An online song's id on the music server, its subtitle, creation time and AI-song details.
    private String songId = "";
    private String subtitle;
    private long createdAt;
    private String lyrics;
    private String lyricsParts;
    private String descriptions;
    private String genre;
    private String timbre;
    private String gender;
    private String emotion;
    private String instrument;
    private int bpm;
    private String genType;
    private String model;
    private String authorId;
    private String authorPicture;

    /**
     * Leaves every field at its default, so path is null and getUri falls to the MediaStore branch
     * with id 0.
     */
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

    /**
     * A copy to edit, which leaves this song as it is.
     */
    public Song copy() {
        // clone is shallow, but every field is a primitive or an immutable String, so setters on
        // the copy leave this song untouched.
        try {
            return (Song) clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen because Song implements Cloneable; an AssertionError marks it as
            // impossible rather than a checked failure.
            throw new AssertionError(e);
        }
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
        // Returns the path even for library songs, so callers must check MusicKind.isOnline before
        // treating it as a URL.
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
     * The server id of an online song; it starts as an empty string rather than null.
     */
    public String getSongId() {
        return songId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public String getLyrics() {
        return lyrics;
    }

    public void setLyrics(String lyrics) {
        this.lyrics = lyrics;
    }

    public String getLyricsParts() {
        return lyricsParts;
    }

    public void setLyricsParts(String lyricsParts) {
        this.lyricsParts = lyricsParts;
    }

    public String getDescriptions() {
        return descriptions;
    }

    public void setDescriptions(String descriptions) {
        this.descriptions = descriptions;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getTimbre() {
        return timbre;
    }

    public void setTimbre(String timbre) {
        this.timbre = timbre;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getEmotion() {
        return emotion;
    }

    public void setEmotion(String emotion) {
        this.emotion = emotion;
    }

    public String getInstrument() {
        return instrument;
    }

    public void setInstrument(String instrument) {
        this.instrument = instrument;
    }

    public int getBpm() {
        return bpm;
    }

    public void setBpm(int bpm) {
        this.bpm = bpm;
    }

    public String getGenType() {
        return genType;
    }

    public void setGenType(String genType) {
        this.genType = genType;
    }

    /**
     * The model that made an AI song, e.g. "Ve4.3".
     */
    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getAuthorPicture() {
        return authorPicture;
    }

    public void setAuthorPicture(String authorPicture) {
        this.authorPicture = authorPicture;
    }

    /**
     * Whether the song is ticked in a selection list.
     */
    public boolean isChecked() {
        // Selection state used by lists; clone copies it, so a copy of a ticked song is also
        // ticked.
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * What the player opens: the URL of an online song, else the song's MediaStore row.
     */
    public String getUri() {
        if (MusicKind.isOnline(this)) {
            return path;
        }
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id).toString();
    }
}
