package lyriclistener;

import listener.OnPlayClickListener;

/**
 * Taps on the lyric views: the two-line view reports whether it shows lyric lines, the full view
 * reports a tapped line's time (TYPE_PLAY) or a tap beside the lines (TYPE_LYRIC).
 */
public abstract class OnLyricListener implements OnPlayClickListener {
    public static final int TYPE_PLAY = 1;
    public static final int TYPE_LYRIC = 2;

    public void onVisibilityChanged(boolean isVisible) {
    }

    public boolean onPlayClick(long time, int type) {
        return false;
    }

    @Override
    public void onPlayClick(boolean hasLyric) {
        onVisibilityChanged(hasLyric);
    }
}
