/*
 * Builds an in-memory SQLite copy of one folder's media when it is created and answers content
 * queries from it, choosing the table from the URI path. Audio and image rows are fixed at
 * onCreate, while video rows are rebuilt on each video query.
 */
package media.provider;

import android.os.ParcelFileDescriptor;
import java.io.FileNotFoundException;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Android's media provider (authority "media"), which the JVM host lacks. It answers
 * the audio queries the app makes (and lists the PNG images of the folder) from the WAV files of one folder: title, artist and album from
 * each file's RIFF INFO tags (else the file name), duration from its format and data chunks, path,
 * size and date added from the file. Rows live in an in-memory SQLite table with MediaStore's
 * column names, with the artists and albums as views over it, so selections and sort orders work
 * as written. Video queries list the MP4 files of the folder and its subfolders (each folder a
 * bucket), read anew on each query, with duration and size from MediaMetadataRetriever.
 * Register it for authority "media" after setting the folder.
 */
public class AudioFolderProvider extends ContentProvider {
    public static final String AUTHORITY = "media";
    private static File folder;
    private SQLiteDatabase db;

    public static void setFolder(File audioFolder) {
        folder = audioFolder;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table audio (_id integer primary key, title text, title_key text, artist text, album text,"
                + " album_id integer, artist_id integer, duration integer, _data text, _size integer, date_added integer,"
                + " year integer, mime_type text, is_music integer)");
        db.execSQL("create view artists as select artist_id as _id, artist, lower(artist) as artist_key,"
                + " count(distinct album_id) as number_of_albums, count(*) as number_of_tracks from audio group by artist_id");
        db.execSQL("create view albums as select album_id as _id, album, lower(album) as album_key, artist,"
                + " count(*) as numsongs, min(year) as minyear, max(year) as maxyear from audio group by album_id");
        db.execSQL("create table video (_id integer primary key, _data text, title text, _display_name text,"
                + " bucket_id integer, bucket_display_name text, _size integer, date_modified integer, duration integer,"
                + " width integer, height integer, mime_type text)");
        // Only path and date columns exist here, so a projection naming another image column, such
        // as the display name, fails, unlike Android's provider.
        db.execSQL("create table images (_id integer primary key, _data text, date_added integer)");
        scan();
        File[] pictures = folder == null ? null : folder.listFiles((dir, name) -> name.toLowerCase().endsWith(".png"));
        for (int i = 0; pictures != null && i < pictures.length; i++) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, pictures[i].getAbsolutePath());
            values.put(MediaStore.Images.Media.DATE_ADDED, pictures[i].lastModified() / 1000);
            db.insert("images", null, values);
        }
        return true;
    }

    private void scan() {
        // Only WAV files are listed, whereas Android's media scanner also indexes other audio
        // formats such as MP3.
        File[] files = folder == null ? null : folder.listFiles((dir, name) -> name.toLowerCase().endsWith(".wav"));
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        Map<String, Long> albums = new HashMap<>();
        Map<String, Long> artists = new HashMap<>();
        for (File file : files) {
            Map<String, String> tags = new HashMap<>();
            long duration = readWav(file, tags);
            if (duration < 0) {
                continue;
            }
            String name = file.getName().substring(0, file.getName().length() - 4);
            String artist = tags.containsKey("IART") ? tags.get("IART") : MediaStore.UNKNOWN_STRING;
            String album = tags.containsKey("IPRD") ? tags.get("IPRD") : folder.getName();
            ContentValues values = new ContentValues();
            String title = tags.containsKey("INAM") ? tags.get("INAM") : name;
            values.put(MediaStore.Audio.Media.TITLE, title);
            values.put(MediaStore.Audio.Media.TITLE_KEY, title.toLowerCase());
            values.put(MediaStore.Audio.Media.YEAR, tags.containsKey("ICRD") ? Integer.parseInt(tags.get("ICRD")) : 0);
            values.put(MediaStore.Audio.Media.ARTIST, artist);
            values.put(MediaStore.Audio.Media.ALBUM, album);
            // Album and artist ids are numbered from 1 in file-name order at each start, so unlike
            // Android's ids they can change when files are added or removed.
            values.put(MediaStore.Audio.Media.ALBUM_ID, idFor(albums, album));
            values.put(MediaStore.Audio.Media.ARTIST_ID, idFor(artists, artist));
            values.put(MediaStore.Audio.Media.DURATION, duration);
            values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Audio.Media.SIZE, file.length());
            values.put(MediaStore.Audio.Media.DATE_ADDED, file.lastModified() / 1000);
            values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/x-wav");
            values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
            db.insert("audio", null, values);
        }
    }

    /** Lists the MP4 files under the folder again. */
    private void scanVideos() {
        db.delete("video", null, null);
        scanVideos(folder);
    }

    private void scanVideos(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                scanVideos(file);
                continue;
            }
            if (!file.getName().toLowerCase().endsWith(".mp4")) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Video.Media.TITLE, file.getName().substring(0, file.getName().length() - 4));
            values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
            values.put(MediaStore.Video.Media.BUCKET_ID, dir.getAbsolutePath().toLowerCase().hashCode());
            values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, dir.getName());
            values.put(MediaStore.Video.Media.SIZE, file.length());
            values.put(MediaStore.Video.Media.DATE_MODIFIED, file.lastModified() / 1000);
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getAbsolutePath());
                values.put(MediaStore.Video.Media.DURATION, retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION));
                values.put(MediaStore.Video.Media.WIDTH, retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                values.put(MediaStore.Video.Media.HEIGHT, retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                retriever.release();
            } catch (Exception e) {
                // No metadata: the columns stay empty.
            }
            db.insert("video", null, values);
        }
    }

    private static long idFor(Map<String, Long> ids, String key) {
        if (!ids.containsKey(key)) {
            ids.put(key, (long) ids.size() + 1);
        }
        return ids.get(key);
    }

    /**
     * Duration in ms of a PCM WAV file, with its INFO tags put in tags; -1 when it is no WAV file.
     */
    private static long readWav(File file, Map<String, String> tags) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] id = new byte[4];
            in.readFully(id);
            if (!"RIFF".equals(new String(id, StandardCharsets.US_ASCII))) {
                return -1;
            }
            in.skipBytes(8);
            long byteRate = 0;
            long dataSize = 0;
            while (in.getFilePointer() + 8 <= in.length()) {
                in.readFully(id);
                String chunk = new String(id, StandardCharsets.US_ASCII);
                long size = Integer.toUnsignedLong(Integer.reverseBytes(in.readInt()));
                long next = in.getFilePointer() + size + (size & 1);
                if ("fmt ".equals(chunk)) {
                    in.skipBytes(8);
                    byteRate = Integer.toUnsignedLong(Integer.reverseBytes(in.readInt()));
                } else if ("data".equals(chunk)) {
                    dataSize = size;
                } else if ("LIST".equals(chunk)) {
                    readInfo(in, in.getFilePointer() + size, tags);
                }
                in.seek(next);
            }
            return byteRate == 0 ? -1 : dataSize * 1000 / byteRate;
        } catch (IOException e) {
            return -1;
        }
    }

    private static void readInfo(RandomAccessFile in, long end, Map<String, String> tags) throws IOException {
        byte[] id = new byte[4];
        in.readFully(id);
        if (!"INFO".equals(new String(id, StandardCharsets.US_ASCII))) {
            return;
        }
        while (in.getFilePointer() + 8 <= end) {
            in.readFully(id);
            int size = Integer.reverseBytes(in.readInt());
            byte[] text = new byte[size];
            in.readFully(text);
            if ((size & 1) == 1) {
                in.skipBytes(1);
            }
            tags.put(new String(id, StandardCharsets.US_ASCII), new String(text, StandardCharsets.UTF_8).replace("\0", ""));
        }
    }

    /**
     * The table the uri names: audio media, artists or albums.
     */
    private static String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() >= 3 && "images".equals(segments.get(1)) && "media".equals(segments.get(2))) {
            return "images";
        }
        if (segments.size() >= 3 && "video".equals(segments.get(1)) && "media".equals(segments.get(2))) {
            return "video";
        }
        if (segments.size() < 3 || !"audio".equals(segments.get(1))) {
            return null;
        }
        switch (segments.get(2)) {
            case "media":
                return "audio";
            case "artists":
            case "albums":
                return segments.get(2);
            default:
                return null;
        }
    }

    /**
     * An id at the end of the uri selects that row.
     */
    private String where(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        if (last != null && TextUtils.isDigitsOnly(last)) {
            String byId = "_id = " + ContentUris.parseId(uri);
            return TextUtils.isEmpty(selection) ? byId : "(" + selection + ") AND " + byId;
        }
        return selection;
    }

    private static boolean isAudio(Uri uri) {
        return "audio".equals(table(uri));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        if (table == null) {
            return null;
        }
        if ("video".equals(table)) {
            scanVideos();
        }
        return db.query(table, projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    /**
     * Opens the image file of an images row.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode argument is ignored and the file always opens read-only, whereas Android's
        // provider honours write modes.
        try (Cursor cursor = query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Override
    public String getType(Uri uri) {
        return isAudio(uri) ? "vnd.android.cursor.dir/audio" : null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts are dropped and return null, where Android's provider adds a row and returns its
        // URI.
        return null;
    }

    /**
     * Removes the rows; the files stay for the caller to delete.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Unlike Android's provider, which removes the media file with its row, this touches only
        // audio rows and returns 0 for other URIs.
        return isAudio(uri) ? db.delete("audio", where(uri, selection), selectionArgs) : 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Only audio rows can change here, and video or image updates return 0.
        return isAudio(uri) ? db.update("audio", values, where(uri, selection), selectionArgs) : 0;
    }
}
