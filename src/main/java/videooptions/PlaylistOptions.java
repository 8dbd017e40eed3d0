package videooptions;

import java.util.List;

import videomedia.MediaInfo;

/**
 * What the video player is asked to play: a list of videos and the one it starts with.
 */
public class PlaylistOptions {
    private final boolean shuffle;
    private final List<MediaInfo> songs;
    private final int startIndex;

    private PlaylistOptions(Builder builder) {
        shuffle = builder.shuffle;
        songs = builder.songs;
        startIndex = builder.startIndex;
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
        private boolean shuffle;
        private List<MediaInfo> songs;
        private int startIndex;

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
