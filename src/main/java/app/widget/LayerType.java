/*
 * Chooses between software and hardware layers: SOFTWARE and HARDWARE are forced, while AUTOMATIC
 * decides from the SDK level and two flags.
 */
package app.widget;

public enum LayerType {
    AUTOMATIC, HARDWARE, SOFTWARE;

    public boolean usesSoftwareLayer(int sdkInt, boolean deviceInfo, int isawfulCacheModeEnabled) {
        if (this == SOFTWARE) return true;
        if (this == HARDWARE) return false;
        // AUTOMATIC case: for example, `sdkInt` 27 with the flag set gives true, while `sdkInt` 27
        // with the flag clear and a third argument of 2 gives false.
        if (deviceInfo && sdkInt < 28) return true;
        if (isawfulCacheModeEnabled > 4) return true;
        if (sdkInt <= 25) return true;
        return false;
    }
}
