/*
 * A Room database over video, folder, private, recycle_bin and history tables, built once and
 * shared through getInstance with double-checked locking. Each time it opens, a callback installs
 * SQL triggers that keep each folder's video_count and cover in step with inserts and deletes on
 * video. Three chained migrations (1→2, 2→3, 3→4) add columns and tables in place. The last
 * migration also sets a shared-preference flag.
 */
package com.fenvaro.video.mediadiscoverer.data.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.fenvaro.video.mediadiscoverer.data.db.dao.FolderDao;
import com.fenvaro.video.mediadiscoverer.data.db.dao.HistoryVideoDao;
import com.fenvaro.video.mediadiscoverer.data.db.dao.PrivateDao;
import com.fenvaro.video.mediadiscoverer.data.db.dao.RecycleBinDao;
import com.fenvaro.video.mediadiscoverer.data.db.dao.VideoDao;
import com.fenvaro.video.mediadiscoverer.data.db.entity.Folder;
import com.fenvaro.video.mediadiscoverer.data.db.entity.PrivateVideo;
import com.fenvaro.video.mediadiscoverer.data.db.entity.RecycledVideo;

import app.media.video.data.local.entity.HistoryVideo;
import videomedia.MediaInfo;

/**
 * 数据库入口
 */
@Database(entities = {MediaInfo.class, Folder.class, PrivateVideo.class, RecycledVideo.class, HistoryVideo.class}, version = 4, exportSchema = false)
public abstract class MediaDatabase extends RoomDatabase {

    // Volatile so a thread that sees a non-null value on the unlocked check in getInstance also
    // sees the fully built database.
    private static volatile MediaDatabase sInstance;

    public abstract VideoDao videoDao();

    public abstract FolderDao folderDao();

    public abstract PrivateDao privateDao();

    public abstract RecycleBinDao recycleBinDao();

    public abstract HistoryVideoDao historyVideoDao();

    private static MediaDatabase buildDatabase(Context appContext) {
        // The application context and the fixed file name make every call open the same database
        // file.
        final RoomDatabase.Builder<MediaDatabase> builder = Room.databaseBuilder(appContext, MediaDatabase.class, "co_media");

        // onOpen runs on every open, not only on creation, so the trigger statements must be safe
        // to repeat.
        builder.addCallback(new Callback() {
            @Override
            public void onOpen(@NonNull SupportSQLiteDatabase db) {
                super.onOpen(db);
                // Reads the folder's current count and adds one, so three videos become four. The
                // row is only counted if the folder row already exists when the video is inserted;
                // otherwise the UPDATE matches no rows.
                db.execSQL("CREATE TRIGGER IF NOT EXISTS add_folder_video_count AFTER INSERT ON video BEGIN UPDATE folder SET video_count = (SELECT video_count FROM folder WHERE folder.folder_id = new.folder_id) + 1 WHERE folder.folder_id = new.folder_id; END");
                // After each delete, the count is recomputed with count(*) instead of being
                // decremented. folder_cover becomes the thumbnail of a video in the same folder
                // whose date_modified equals the folder's newest one. Then every folder left with
                // no videos is removed.
                db.execSQL("DROP TRIGGER IF EXISTS reduce_folder_video_count");
                // Dropping first swaps in this definition on every open, because CREATE IF NOT
                // EXISTS alone would keep one made earlier. Example: a folder with two videos goes
                // to one after a delete; deleting the last gives count 0 and removes the folder
                // row.
                db.execSQL("CREATE TRIGGER IF NOT EXISTS reduce_folder_video_count AFTER DELETE ON video BEGIN UPDATE folder SET video_count = (SELECT count(*) FROM video WHERE video.folder_id = folder.folder_id), folder_cover = (SELECT video_thumbnail FROM video WHERE video.folder_id = folder.folder_id AND video.date_modified = (SELECT max(video.date_modified) FROM video WHERE video.folder_id = folder.folder_id)) WHERE folder.folder_id = old.folder_id; DELETE FROM folder WHERE (SELECT count(*) FROM video WHERE video.folder_id = folder.folder_id) < 1; END");
            }
        });

        // Room applies these in version order, so a version 1 database passes through 1→2, then
        // 2→3, then 3→4.
        builder.addMigrations(MIGRATION_1_2);
        builder.addMigrations(MIGRATION_2_3);

        // The constructor hands only the versions to Migration; migrate reads appContext captured
        // from buildDatabase.
        builder.addMigrations(new ContextMigration(appContext, 3, 4) {
            @Override
            public void migrate(@NonNull SupportSQLiteDatabase database) {
                database.beginTransaction();
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
                try {
                    // The flag is written before the schema changes and set back to false in the
                    // catch block if any ALTER throws.
                    sp.edit().putBoolean("is_private_need_move",true).apply();
                    // The same video_ext column goes into all three video-shaped tables, so their
                    // layouts stay alike.
                    database.execSQL("ALTER TABLE video ADD COLUMN video_ext TEXT");
                    database.execSQL("ALTER TABLE private ADD COLUMN video_ext TEXT");
                    database.execSQL("ALTER TABLE recycle_bin ADD COLUMN video_ext TEXT");
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    sp.edit().putBoolean("is_private_need_move",false).apply();
                    e.printStackTrace();
                } finally {
                    // Without setTransactionSuccessful, endTransaction rolls back the ALTERs. The
                    // exception is printed and not rethrown.
                    database.endTransaction();
                }
            }
        });

        return builder.build();
    }

    // Only carries the constructor signature; it adds no behaviour to Migration.
    static abstract class ContextMigration extends Migration {

        public ContextMigration(Context context, int startVersion, int endVersion) {
            super(startVersion, endVersion);
        }
    }

    // Adds the private path and flag to video and creates private with the video columns plus
    // those two.
    private static final Migration MIGRATION_1_2 = new Migration(1, 2) {// 迁移
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.beginTransaction();
            try {
                // Create the new table
                database.execSQL("ALTER TABLE video ADD COLUMN video_private_path TEXT");
                database.execSQL("ALTER TABLE video ADD COLUMN video_is_private INTEGER NOT NULL DEFAULT 0");
                database.execSQL("CREATE TABLE IF NOT EXISTS `private` (`video_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `folder_id` INTEGER NOT NULL, `video_size` INTEGER NOT NULL, `date_modified` INTEGER NOT NULL, `video_duration` INTEGER NOT NULL, `video_last_watch_time` INTEGER NOT NULL, `video_last_watch_progress` INTEGER NOT NULL, `video_width` INTEGER NOT NULL, `video_height` INTEGER NOT NULL, `audio_track` INTEGER NOT NULL, `video_audio_track_index` INTEGER NOT NULL, `thumbnail_error_count` INTEGER NOT NULL, `video_play_count` INTEGER NOT NULL, `video_title` TEXT, `video_thumbnail` TEXT, `video_path` TEXT, `folder_path` TEXT, `video_private_path` TEXT, `video_is_private` INTEGER NOT NULL )");

                database.setTransactionSuccessful();
            } catch (Exception e) {
                // The error is swallowed, and the rollback in finally leaves the schema at version
                // 1's layout.
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
        }
    };

    // Adds recycle_bin_path to video and private, then creates recycle_bin with the private
    // table's columns plus that path.
    private static final Migration MIGRATION_2_3 = new Migration(2, 3) {// 迁移
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.beginTransaction();
            try {
                // Create the new table
                database.execSQL("ALTER TABLE video ADD COLUMN recycle_bin_path TEXT");
                database.execSQL("ALTER TABLE private ADD COLUMN recycle_bin_path TEXT");
                database.execSQL("CREATE TABLE IF NOT EXISTS `recycle_bin` (`video_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `folder_id` INTEGER NOT NULL, `video_size` INTEGER NOT NULL, `date_modified` INTEGER NOT NULL, `video_duration` INTEGER NOT NULL, `video_last_watch_time` INTEGER NOT NULL, `video_last_watch_progress` INTEGER NOT NULL, `video_width` INTEGER NOT NULL, `video_height` INTEGER NOT NULL, `audio_track` INTEGER NOT NULL, `video_audio_track_index` INTEGER NOT NULL, `thumbnail_error_count` INTEGER NOT NULL, `video_play_count` INTEGER NOT NULL, `video_title` TEXT, `video_thumbnail` TEXT, `video_path` TEXT, `folder_path` TEXT, `video_private_path` TEXT, `video_is_private` INTEGER NOT NULL, `recycle_bin_path` TEXT )");

                database.setTransactionSuccessful();
            } catch (Exception e) {
                // As in 1→2, a failure is printed and rolled back but not rethrown.
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
        }
    };

    public static MediaDatabase getInstance(final Context context) {
        if (sInstance == null) {
            synchronized (MediaDatabase.class) {
                if (sInstance == null) {
                    // Storing the application context rather than the caller's keeps the singleton
                    // from holding a shorter-lived context.
                    sInstance = buildDatabase(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }
}
