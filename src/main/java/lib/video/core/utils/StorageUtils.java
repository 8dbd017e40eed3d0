/*
 * Reports free internal storage as the data partition's available blocks times its block size.
 */
package lib.video.core.utils;

import android.os.Environment;
import android.os.StatFs;

public class StorageUtils {
    /** Free bytes of the internal storage. */
    public static long getAvailableInternalSize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }
}
