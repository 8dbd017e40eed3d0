/*
 * Caches one text detail per song id in the songDetail table, stored in songDetail.db unless
 * another name is given. Inserting deletes any row for that id, adds the new row with a higher
 * _ID, then reads all ids newest first and deletes the last when more than 100 remain. Each public
 * method opens a database into the shared db field, uses it, and closes it before returning, so
 * methods that call one another reopen it in turn. Database errors are printed and swallowed;
 * other throwables propagate after db is closed.
 */
package app.songdetail;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class SongDetailDbHelper extends SQLiteOpenHelper {

    public static final Companion Companion = new Companion(null);

    /**
     * Holds the most recently opened database; each method overwrites it on entry and closes it
     * again before returning.
     */
    private SQLiteDatabase db;

    /**
     * Empty holder type with no members beyond its constructors.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * The cache in "songDetail.db".
     */
    public SongDetailDbHelper(Context context) {
        // Uses the default file name songDetail.db.
        this(context, "songDetail.db");
    }

    public SongDetailDbHelper(Context context, String dbName, int flags, DefaultConstructorMarker marker) {
        // When bit 2 of flags is set the dbName argument is ignored; e.g. flags 2 picks
        // songDetail.db, while flags 0 keeps dbName.
        this(context, (flags & 2) != 0 ? "songDetail.db" : dbName);
    }

    public final void deleteSongDetail(String id) {
        // Throws before any database work when id is null.
        Intrinsics.checkNotNullParameter(id, "id");
        try {
            this.db = getWritableDatabase();
            SQLiteDatabase database = this.db;
            if (database != null) {
                // The bound parameter matches song_id exactly; deleting an id with no row is not
                // an error.
                database.execSQL("delete from songDetail where song_id = ?", new String[]{id});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
            SQLiteDatabase database = this.db;
            if (database != null) {
                database.close();
            }
            throw t;
        }
        // Reached after success or a caught Exception, so the database is closed on both paths.
        SQLiteDatabase database = this.db;
        if (database != null) {
            database.close();
        }
    }

    public final void insertSongDetail(String id, String detail) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(detail, "detail");
        Log.d("SongDetailOpenHelper", "insert: songDetail=" + id);
        // song_id is unique, so removing the old row first avoids a constraint failure on insert
        // and lets the new row take a higher _ID.
        deleteSongDetail(id);
        try {
            this.db = getWritableDatabase();
            SQLiteDatabase database = this.db;
            if (database != null) {
                database.execSQL("insert into songDetail (song_id,song_detail) values (?,?)", new String[]{id, detail});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
            SQLiteDatabase database = this.db;
            if (database != null) {
                database.close();
            }
            throw t;
        }
        // Closed here because getAllSongIds opens its own readable database into the same field.
        SQLiteDatabase database = this.db;
        if (database != null) {
            database.close();
        }
        // Keep at most 100 entries by dropping the oldest one.
        List<String> allSongIds = getAllSongIds();
        if (allSongIds.size() > 100) {
            deleteSongDetail((String) CollectionsKt.last(allSongIds));
        }
    }

    public final List<String> getAllSongIds() {
        List<String> songIds = new ArrayList<>();
        try {
            SQLiteDatabase readableDatabase = getReadableDatabase();
            this.db = readableDatabase;
            // A null database yields no cursor, leaving the list empty.
            Cursor cursor = readableDatabase != null ? readableDatabase.rawQuery("select song_id from songDetail order by _ID desc", (String[]) null) : null;
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        int columnIndex = cursor.getColumnIndexOrThrow("song_id");
                        String songId = cursor.getString(columnIndex);
                        Log.d("SongDetailOpenHelper", "queryAll: " + songId);
                        songIds.add(songId);
                    }
                    Unit unit = Unit.INSTANCE;
                } catch (Throwable t) {
                    // Closes the cursor before rethrowing, so a failure mid-read still releases
                    // it.
                    CloseableKt.closeFinally(cursor, t);
                    throw t;
                }
                // Normal-path close of the cursor once every row has been read.
                CloseableKt.closeFinally(cursor, (Throwable) null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
            SQLiteDatabase database = this.db;
            if (database != null) {
                database.close();
            }
            throw t;
        }
        SQLiteDatabase database = this.db;
        if (database != null) {
            database.close();
        }
        // Empty when the table is empty or the query fails; if a read fails midway, the ids
        // gathered so far are returned.
        return songIds;
    }

    public final String getSongDetail(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        // Stays null when the id has no row or the lookup fails.
        String detail = null;
        try {
            this.db = getReadableDatabase();
            SQLiteDatabase database = this.db;
            Cursor cursor = database != null ? database.rawQuery("select song_detail from songDetail where song_id = ?", new String[]{id}) : null;
            if (cursor != null) {
                String found = null;
                try {
                    // Only the first row is read; because song_id is unique, at most one row can
                    // match.
                    if (cursor.moveToFirst()) {
                        found = cursor.getString(cursor.getColumnIndexOrThrow("song_detail"));
                    } else {
                        Unit unit = Unit.INSTANCE;
                    }
                } catch (Throwable t) {
                    CloseableKt.closeFinally(cursor, t);
                    throw t;
                }
                CloseableKt.closeFinally(cursor, (Throwable) null);
                detail = found;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
            SQLiteDatabase database = this.db;
            if (database != null) {
                database.close();
            }
            throw t;
        }
        SQLiteDatabase database = this.db;
        if (database != null) {
            database.close();
        }
        return detail;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        if (database != null) {
            // _ID supplies the insertion order that getAllSongIds sorts by, and both text columns
            // reject null.
            database.execSQL("create table IF NOT EXISTS songDetail (_ID integer not null PRIMARY KEY AUTOINCREMENT,song_id text not null unique,song_detail text not null)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    public SongDetailDbHelper(Context context, String dbName) {
        // Rejects a null name with NullPointerException, then opens at schema version 1 with no
        // cursor factory; onUpgrade does nothing, so the schema never changes on upgrade.
        super(context, Objects.requireNonNull(dbName, "dbName"), (SQLiteDatabase.CursorFactory) null, 1);
    }
}
