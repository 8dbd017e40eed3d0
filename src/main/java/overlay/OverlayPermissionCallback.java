package overlay;

/**
 * Told when the floating window can't be shown for want of the overlay permission.
 */
public interface OverlayPermissionCallback {
    void onOverlayPermissionDenied();
}
