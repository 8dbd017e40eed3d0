package status;

/**
 * Whether a cast is going on.
 */
public final class CastStatus {
    public static final CastStatus instance = new CastStatus();
    private boolean active;

    public void setActive(boolean active) {
        this.active = active;
    }
}
