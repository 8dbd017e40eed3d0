package videocenter;

/**
 * Where the music side finds the video player.
 */
public class CenterProvider {
    private static final CenterProvider instance = new CenterProvider();
    private final VideoController controller = new VideoController();

    public static CenterProvider get() {
        return instance;
    }

    public VideoController getController() {
        return controller;
    }
}
