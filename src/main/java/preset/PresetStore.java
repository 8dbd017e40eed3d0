/*
 * SQLite helper for the presets table. Each row keeps a name and its band levels as comma-joined
 * text, which parseBands and joinBands turn into int arrays and back. onCreate builds the table
 * and inserts the DEFAULTS rows when the database file is first made. loadAll returns every row in
 * id order.
 */
package preset;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import named.NamedItem;

/**
 * The equalizer presets, stored in "presets.db": a name and five band levels each. The database
 * starts with a few common ones.
 */
public class PresetStore extends SQLiteOpenHelper {
    /**
     * Each entry holds a starting preset's name and its comma-joined band levels. They are
     * inserted in this order, so they get the lowest ids.
     */
    private static final String[][] DEFAULTS = {
            {"Normal", "0,0,0,0,0"}, {"Classical", "5,3,-2,4,4"}, {"Dance", "6,0,2,4,1"},
            {"Pop", "-1,2,5,1,-2"}, {"Rock", "5,3,-1,3,5"}};

    public PresetStore(Context context) {
        super(context, "presets.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table presets (_id integer primary key autoincrement, name text not null, bands text not null)");
        for (String[] preset : DEFAULTS) {
            ContentValues values = new ContentValues();
            values.put("name", preset[0]);
            values.put("bands", preset[1]);
            db.insert("presets", null, values);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<NamedItem> loadAll() {
        List<NamedItem> presets = new ArrayList<>();
        // try-with-resources closes the cursor even when a band text fails to parse.
        try (Cursor cursor = getReadableDatabase().query("presets", new String[]{"_id", "name", "bands"},
                null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                NamedItem preset = new NamedItem();
                preset.setId(cursor.getInt(0));
                preset.setName(cursor.getString(1));
                preset.setBands(parseBands(cursor.getString(2)));
                presets.add(preset);
            }
        }
        return presets;
    }

    /**
     * The new preset's id, or -1 when it was not stored.
     */
    public int insert(NamedItem preset) {
        ContentValues values = new ContentValues();
        values.put("name", preset.getName());
        values.put("bands", joinBands(preset.getBands()));
        // SQLiteDatabase.insert returns the new row id, or -1 on error, and the cast to int keeps
        // the -1.
        return (int) getWritableDatabase().insert("presets", null, values);
    }

    public void delete(int id) {
        getWritableDatabase().delete("presets", "_id = ?", new String[]{String.valueOf(id)});
    }

    public void rename(int id, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        getWritableDatabase().update("presets", values, "_id = ?", new String[]{String.valueOf(id)});
    }

    public static int[] parseBands(String text) {
        // Any part that is not an integer after trimming makes Integer.parseInt throw
        // NumberFormatException; this includes the single empty part of an empty text. For
        // example, "5, 3,-2" gives {5, 3, -2}.
        String[] parts = text.split(",");
        int[] bands = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            bands[i] = Integer.parseInt(parts[i].trim());
        }
        return bands;
    }

    public static String joinBands(int[] bands) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < bands.length; i++) {
            // A comma goes before every value but the first, so {5,3,-2} becomes "5,3,-2" and an
            // empty array gives an empty text.
            text.append(i > 0 ? "," : "").append(bands[i]);
        }
        return text.toString();
    }
}
