/*
 * Turns a length in milliseconds and a byte count into short texts. Locale.US keeps the digits and
 * the decimal point the same whatever the phone's language.
 */
package utils;

import java.util.Locale;

/**
 * Song lengths and file sizes as text.
 */
public class Formatter {
    /**
     * m:ss, or h:mm:ss from an hour on.
     */
    public static String formatDuration(long millis) {
        long seconds = millis / 1000;
        // 3,725,000 ms is 3725 s, which gives 1:02:05; 125,000 ms gives 2:05.
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        if (bytes < 1024 * 1024) {
            // 1536 bytes give 1.5 KB.
            return String.format(Locale.US, "%.1f KB", bytes / 1024f);
        }
        return String.format(Locale.US, "%.1f MB", bytes / (1024f * 1024f));
    }
}
