package model;

/**
 * Tells the kinds of song apart.
 */
public class MusicKind {
    /**
     * An online song plays from an http(s) address.
     */
    public static boolean isOnline(Song song) {
        String path = song.getPath();
        return path != null && (path.startsWith("http://") || path.startsWith("https://"));
    }

    /**
     * A radio station: an online stream with no known length.
     */
    public static boolean isRadio(Song song) {
        return hidesDuration(song);
    }

    /**
     * An online song whose length is not known shows no duration.
     */
    public static boolean hidesDuration(Song song) {
        return isOnline(song) && song.getDuration() <= 0;
    }
}
