package messages;

import kx.music.equalizer.player.pro.R;

/**
 * Toasts of the favourite toggle: added, then removed.
 */
public class ToastMessages {
    public static final int firstResultMessage = R.string.add_to_favorite;
    public static final int secondResultMessage = R.string.remove_from_favorite;
}
