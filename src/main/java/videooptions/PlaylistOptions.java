/*
 * Carries a play request between screens as a Parcelable made by its Builder. The builder collects
 * the fields, and build copies them into final fields. writeToParcel and the Parcel constructor
 * move them through an Intent or Bundle in one fixed order. playMode and screenMode are only
 * stored and handed back; nothing in this class reads them.
 */
package videooptions;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import videomedia.MediaInfo;

/**
 * What the video player is asked to play: a list of videos and the one it starts with, and how
 * a video list's screen plays them (play and screen mode).
 */
public class PlaylistOptions implements Parcelable {
    private final boolean shuffle;
    private final List<MediaInfo> songs;
    private final int startIndex;
    private final int playMode;
    private final int screenMode;

    private PlaylistOptions(Builder builder) {
        shuffle = builder.shuffle;
        // The caller's list itself is kept, not copied, so changes made to it after build show
        // through getSongs.
        songs = builder.songs;
        startIndex = builder.startIndex;
        playMode = builder.playMode;
        screenMode = builder.screenMode;
    }

    /**
     * Reads in exactly the order writeToParcel writes: shuffle, songs, startIndex, playMode,
     * screenMode. Changing one side without the other mixes the fields up.
     */
    private PlaylistOptions(Parcel in) {
        shuffle = in.readInt() != 0;
        songs = new ArrayList<>();
        // Each video is rebuilt through MediaInfo.CREATOR, so the restored list holds new objects,
        // not the sender's.
        in.readTypedList(songs, MediaInfo.CREATOR);
        startIndex = in.readInt();
        playMode = in.readInt();
        screenMode = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // shuffle goes out as an int, 1 for true, because it is read back with readInt and
        // compared with 0.
        dest.writeInt(shuffle ? 1 : 0);
        dest.writeTypedList(songs);
        dest.writeInt(startIndex);
        dest.writeInt(playMode);
        dest.writeInt(screenMode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PlaylistOptions> CREATOR = new Creator<PlaylistOptions>() {
        @Override
        public PlaylistOptions createFromParcel(Parcel in) {
            return new PlaylistOptions(in);
        }

        @Override
        public PlaylistOptions[] newArray(int size) {
            return new PlaylistOptions[size];
        }
    };

    public int getPlayMode() {
        return playMode;
    }

    public int getScreenMode() {
        return screenMode;
    }

    public boolean isShuffle() {
        return shuffle;
    }

    public List<MediaInfo> getSongs() {
        return songs;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public static class Builder {
        /**
         * Fields left unset keep Java's defaults: shuffle false, start index and both modes 0, and
         * songs null.
         */
        private boolean shuffle;
        private List<MediaInfo> songs;
        private int startIndex;
        private int playMode;
        private int screenMode;

        public Builder setPlayMode(int playMode) {
            this.playMode = playMode;
            return this;
        }

        public Builder setScreenMode(int screenMode) {
            this.screenMode = screenMode;
            return this;
        }

        /** The video whose sound is played: the list and start index already name it. */
        public Builder setVideo(MediaInfo video) {
            return this;
        }

        public Builder setShuffle(boolean shuffle) {
            this.shuffle = shuffle;
            return this;
        }

        public Builder setSongs(List<MediaInfo> songs) {
            this.songs = songs;
            return this;
        }

        public Builder setStartIndex(int startIndex) {
            this.startIndex = startIndex;
            return this;
        }

        public PlaylistOptions build() {
            return new PlaylistOptions(this);
        }
    }
}
