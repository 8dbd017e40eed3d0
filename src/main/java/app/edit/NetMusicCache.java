/*
 * Caches online songs (http or https URLs) as files in the app cache directory, each named by the
 * lowercase MD5 hex of its URL plus ".mp3". prefetch skips URLs that already have a non-empty file
 * and records the rest in a shared pending set so each is queued only once. A single background
 * thread then waits 3 s and downloads only if the queue's current song still has that path. The
 * download is written to a ".downloading" temp file, renamed into place, and then the cache is
 * trimmed to 300 MiB by deleting the oldest-modified files. getCachedPath refreshes a file's
 * modification time, so trimming removes the least recently used songs first.
 */
package app.edit;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import model.Song;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class NetMusicCache {
    /**
     * 300 MiB, which is 314,572,800 bytes, compared with the summed size of the .mp3 files in the
     * cache directory.
     */
    private static final long MAX_CACHE_SIZE = 300L * 1024 * 1024;

    /**
     * Holds the URLs that are queued or downloading. It is guarded by synchronizing on the set
     * itself, and each queued task removes its URL on every exit path so that a later prefetch can
     * retry.
     */
    private static final Set<String> pendingDownloads = new HashSet<String>();
    /**
     * One worker thread, so tasks run one at a time in submission order, and each task's 3 s sleep
     * delays the tasks queued behind it.
     */
    private static final ExecutorService downloadExecutor = Executors.newSingleThreadExecutor();

    public static void prefetch(final Context context, final String url) {
        // A null context or a path without an http or https prefix, such as a local file, is
        // ignored.
        if (context == null || !isNetUrl(url)) {
            return;
        }
        // The task runs later, so it keeps only the application context rather than the caller's
        // context.
        final Context appContext = context.getApplicationContext();
        final File file = cacheFile(appContext, url);
        // A zero-length file counts as not cached, so it is downloaded again.
        if (file.exists() && file.length() > 0) {
            return;
        }
        // The check and the add happen under one lock, so two concurrent calls for the same URL
        // cannot both queue it.
        synchronized (pendingDownloads) {
            if (pendingDownloads.contains(url)) {
                return;
            }
            pendingDownloads.add(url);
        }
        downloadExecutor.execute(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and frees the URL so that a later prefetch can
                    // queue it again.
                    Thread.currentThread().interrupt();
                    clearPending(url);
                    return;
                }

                // Only cache the song if it is still the current one after the delay
                Song currentSong = QueueManager.getInstance().getCurrentSong();
                if (currentSong == null || !url.equals(currentSong.getPath())) {
                    clearPending(url);
                    return;
                }

                // download clears the pending entry itself once it finishes, whatever the outcome.
                download(appContext, url, file);
            }
        });
    }

    /**
     * Deletes only the cached file and leaves the pending set alone, so a download already running
     * for this URL can still create the file afterwards.
     */
    public static void remove(Context context, String url) {
        if (context == null || !isNetUrl(url)) {
            return;
        }
        File file = cacheFile(context, url);
        if (file.exists()) {
            file.delete();
        }
    }

    private static void download(Context context, String url, File targetFile) {
        File dir = cacheDir(context);
        // This return happens before the try block, so its finally does not run, and the pending
        // entry has to be cleared here.
        if (!dir.exists() && !dir.mkdirs()) {
            clearPending(url);
            return;
        }

        // Partial data never sits under the cached name that prefetch and getCachedPath check.
        File tempFile = new File(targetFile.getAbsolutePath() + ".downloading");
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("User-Agent", "MusicPlayer8");
            connection.connect();

            // Any response code other than 200 abandons the download, and the finally block still
            // cleans up.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }

            inputStream = connection.getInputStream();
            outputStream = new FileOutputStream(tempFile);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }
            outputStream.flush();
            // The streams are closed and set to null before the length check and rename, so the
            // file is complete and finally does not close it again.
            outputStream.close();
            outputStream = null;
            inputStream.close();
            inputStream = null;

            if (tempFile.length() <= 0) {
                return;
            }
            // An existing target, such as a zero-length file, is deleted first, because
            // File.renameTo is not guaranteed to replace a destination that already exists.
            if (targetFile.exists() && !targetFile.delete()) {
                return;
            }
            // The cache is trimmed only after a successful rename. The new file has the newest
            // modification time, so it is deleted last.
            if (tempFile.renameTo(targetFile)) {
                trimCache(context);
            }
        } catch (Exception e) {
            // Timeouts (15 s to connect, 30 s per read) and I/O errors are only logged.
            Log.w("NetMusicCacheUtils", "cacheNetMusic error: " + e.getMessage());
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception ignored) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
            // After a successful rename the temp file no longer exists. This removes leftovers
            // only when no cached file is in place.
            if (!targetFile.exists() && tempFile.exists()) {
                tempFile.delete();
            }
            clearPending(url);
        }
    }

    private static File cacheDir(Context context) {
        return new File(context.getApplicationContext().getCacheDir(), "net_music_cache");
    }

    private static File cacheFile(Context context, String url) {
        return new File(cacheDir(context), md5(url) + ".mp3");
    }

    /**
     * Returns the absolute path of a non-empty cached file, or null. Touching the modification
     * time marks the file as recently used for trimCache's oldest-first order.
     */
    public static String getCachedPath(Context context, String url) {
        if (context == null || !isNetUrl(url)) {
            return null;
        }
        File file = cacheFile(context, url);
        if (file.exists() && file.length() > 0) {
            file.setLastModified(System.currentTimeMillis());
            return file.getAbsolutePath();
        }
        return null;
    }

    private static boolean isNetUrl(String url) {
        return !TextUtils.isEmpty(url)
                && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * Produces lowercase hex with two digits per byte; for example, byte 0x0a becomes "a" and is
     * padded to "0a". If MD5 or UTF-8 is unavailable, the decimal hashCode, which may be negative,
     * is used instead; it stays stable per URL but can collide.
     */
    private static String md5(String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(value.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                String hex = Integer.toHexString(b & 0xff);
                if (hex.length() == 1) {
                    builder.append('0');
                }
                builder.append(hex);
            }
            return builder.toString();
        } catch (Exception e) {
            return String.valueOf(value.hashCode());
        }
    }

    private static void clearPending(String url) {
        synchronized (pendingDownloads) {
            pendingDownloads.remove(url);
        }
    }

    /**
     * Only ".mp3" files are counted, so in-progress ".downloading" files are never summed or
     * deleted. For example, files of 200, 80 and 60 MiB, oldest first, total 340 MiB; deleting the
     * 200 MiB file leaves 140 MiB and the loop stops.
     */
    private static void trimCache(Context context) {
        File dir = cacheDir(context);
        File[] files = dir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(".mp3");
            }
        });
        // An empty directory or a single file is left alone, even when that one file alone exceeds
        // the limit.
        if (files == null || files.length <= 1) {
            return;
        }

        long total = 0;
        for (int i = 0; i < files.length; i++) {
            total += files[i].length();
        }
        if (total <= MAX_CACHE_SIZE) {
            return;
        }

        // Delete the least recently used files until the cache fits the limit
        Arrays.sort(files, new Comparator<File>() {
            public int compare(File left, File right) {
                return Long.compare(left.lastModified(), right.lastModified());
            }
        });

        for (int i = 0; i < files.length && total > MAX_CACHE_SIZE; i++) {
            long length = files[i].length();
            // A failed delete leaves the total unchanged, and the loop moves on to the next oldest
            // file.
            if (files[i].delete()) {
                total -= length;
            }
        }
    }
}
