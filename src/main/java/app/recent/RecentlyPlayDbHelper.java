/*
 * Opens MusicDB.db at schema version 1 and creates the recently_play table, where an
 * autoincrementing _ID records insertion order for each stored musicId. Upgrades do nothing.
 */
package app.recent;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RecentlyPlayDbHelper extends SQLiteOpenHelper {

    public RecentlyPlayDbHelper(Context context) {
        super(context, "MusicDB.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建表
        final String TABLE_NAME = "recently_play";
        // IF NOT EXISTS lets the statement run without error when the table is already there.
        String sql = "create table IF NOT EXISTS " + TABLE_NAME +
                "(_ID INTEGER PRIMARY KEY AUTOINCREMENT," + // 自增
                "musicId" +                                   // 音乐ID字段 不为空
                " integer not null" +
                ")";

        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
