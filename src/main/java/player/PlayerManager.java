package player;

/**
 * Where the next prepared song starts, in milliseconds; used once, then back to 0.
 */
public class PlayerManager {
    private static final PlayerManager instance = new PlayerManager();
    private int startPosition;

    public static PlayerManager getInstance() {
        return instance;
    }

    public void setStartPosition(int position) {
        startPosition = position;
    }

    int takeStartPosition() {
        int position = startPosition;
        startPosition = 0;
        return position;
    }
}
