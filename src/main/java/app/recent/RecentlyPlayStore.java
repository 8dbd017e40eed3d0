/*
 * Records played music ids in the recently_play table and reads them back newest first. Every
 * method opens the database through the helper into the shared database field, and prints and
 * swallows any exception.
 */
package app.recent;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class RecentlyPlayStore {

    private RecentlyPlayDbHelper helper;
    private SQLiteDatabase database;

    public RecentlyPlayStore(Context context) {
        helper = new RecentlyPlayDbHelper(context);
    }

    /**
     * 删除
     *
     * @param musicId 音乐ID
     */
    public void deleteByMusicId(long musicId) {
        try {
            database = helper.getWritableDatabase();


            database.delete("recently_play", "musicId = ?", new String[]{String.valueOf(musicId)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * 添加
     *
     * @param musicId 音乐ID
     */
    public void addRecentlyPlayed(long musicId) {

        // Deleting first keeps one row per id and gives a replay the newest _ID; e.g. adding 5, 7,
        // then 5 makes reads return [5, 7].
        deleteByMusicId(musicId);

        final ContentValues values = new ContentValues();

        values.put("musicId", musicId);

        try {
            database = helper.getWritableDatabase();

            database.insert("recently_play", "0", values);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * 获取最近播放列表
     *
     * @return 音乐ID列表
     */
    public long[] getRecentlyPlayedIds() {
        // Stays null if opening or querying fails before the array is made; an empty table gives a
        // zero-length array.
        long[] ids = null;

        Cursor cursor = null;
        try {
            database = helper.getReadableDatabase();

            // Sorting by _ID DESC with a limit of 100 returns the newest ids first and at most
            // 100; older rows stay in the table.
            cursor = database.query("recently_play", null, null, null,
                    null, null, "_ID DESC", "100");
            if (cursor == null) return ids;

            ids = new long[cursor.getCount()];

            for (int i = 0; cursor.moveToNext(); i++) {

                ids[i] = cursor.getLong(cursor.getColumnIndexOrThrow("musicId"));

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ids;
    }


}
