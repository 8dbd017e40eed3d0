package testing;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

import app.music.artwork.ImageSearchStub;
import com.fenvaro.music.base.netease.lyric.script.LyricSiteStub;
import media.provider.AudioFolderProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * A music library for tests and the start command: WAV files made in a folder, served by the
 * MediaStore stand-in, each playable by Robolectric's MediaPlayer for its real duration.
 */
public class TestLibrary {
    private final File folder;

    public TestLibrary(File folder) {
        this.folder = folder;
        folder.mkdirs();
    }

    /**
     * Writes a PCM WAV file (8 kHz, 8-bit, mono) with title, artist and album tags; the samples
     * are left as a sparse hole, so long songs cost no disk.
     */
    public File addSong(String title, String artist, String album, int seconds) throws IOException {
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        info.write("INFO".getBytes(StandardCharsets.US_ASCII));
        tag(info, "INAM", title);
        tag(info, "IART", artist);
        tag(info, "IPRD", album);
        // One byte per sample at 8000 samples a second, so 3 seconds gives 24000 data bytes; int
        // arithmetic overflows past about 268000 seconds.
        int dataSize = seconds * 8000;
        // Spaces become underscores, so "My Song" is written as My_Song.wav, and titles that
        // differ only by space or underscore share one file.
        File file = new File(folder, title.replace(' ', '_') + ".wav");
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            head.write("WAVE".getBytes(StandardCharsets.US_ASCII));
            head.write("fmt ".getBytes(StandardCharsets.US_ASCII));
            // PCM fmt chunk fields in order: chunk size 16, format 1, channels 1, sample rate
            // 8000, byte rate 8000 (8000 × 1 channel × 8 bits / 8), block align 1, 8 bits per
            // sample.
            int32(head, 16);
            int16(head, 1);
            int16(head, 1);
            int32(head, 8000);
            int32(head, 8000);
            int16(head, 1);
            int16(head, 8);
            head.write("LIST".getBytes(StandardCharsets.US_ASCII));
            // The LIST size counts everything after it, which is exactly the INFO buffer, since
            // that buffer begins with its own "INFO" id.
            int32(head, info.size());
            info.writeTo(head);
            head.write("data".getBytes(StandardCharsets.US_ASCII));
            int32(head, dataSize);
            out.write("RIFF".getBytes(StandardCharsets.US_ASCII));
            // The RIFF size covers all bytes after this field: the head from "WAVE" through the
            // data size plus the samples, which is why "RIFF" and its size are written outside
            // head.
            out.write(le32(head.size() + dataSize));
            out.write(head.toByteArray());
            // Lengthening the file past the header reserves the sample bytes without writing them,
            // so the data chunk is as long as its size field says.
            out.setLength(out.getFilePointer() + dataSize);
        }
        return file;
    }

    /**
     * Registers the MediaStore stand-in over the folder and tells Robolectric's MediaPlayer the
     * duration of each song, by its MediaStore uri and its path.
     */
    public void install() {
        pointOnlineSearchesHere();
        AudioFolderProvider.setFolder(folder);
        Robolectric.setupContentProvider(AudioFolderProvider.class, AudioFolderProvider.AUTHORITY);
        Context context = RuntimeEnvironment.getApplication();
        // Column order fixes the indexes read below: 0 is the id, 1 the duration in ms, 2 the file
        // path.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA},
                null, null, null)) {
            while (cursor.moveToNext()) {
                ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo((int) cursor.getLong(1), 0);
                // The id is appended to the media collection uri, giving the same kind of uri the
                // app gets for a row.
                Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getString(0));
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), media);
                // Registering the path too means playback works whether the player is given the
                // uri or the file path.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cursor.getString(2)), media);
            }
        }
    }

    private static LyricSiteStub lyricSite;
    private static ImageSearchStub imageSearch;

    /**
     * The lyric and cover searches go to the stand-ins on this machine, started once.
     */
    private static synchronized void pointOnlineSearchesHere() {
        if (lyricSite == null) {
            try {
                lyricSite = LyricSiteStub.start();
                imageSearch = ImageSearchStub.start();
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
        System.setProperty("lyric.server", lyricSite.url());
        System.setProperty("image.search.url", imageSearch.url());
    }

    private static void tag(ByteArrayOutputStream out, String id, String text) throws IOException {
        byte[] bytes = (text + "\0").getBytes(StandardCharsets.UTF_8);
        out.write(id.getBytes(StandardCharsets.US_ASCII));
        int32(out, bytes.length);
        out.write(bytes);
        // RIFF chunks are padded to an even length while the size field keeps the unpadded count:
        // "Hi" becomes "Hi\0", 3 bytes, plus one pad byte.
        if ((bytes.length & 1) == 1) {
            out.write(0);
        }
    }

    /**
     * Little-endian: 0x01020304 gives the bytes 04 03 02 01.
     */
    private static byte[] le32(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    private static void int32(ByteArrayOutputStream out, int v) throws IOException {
        out.write(le32(v));
    }

    private static void int16(ByteArrayOutputStream out, int v) {
        // Low byte first, matching le32; bits above 16 are dropped.
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
    }
}
