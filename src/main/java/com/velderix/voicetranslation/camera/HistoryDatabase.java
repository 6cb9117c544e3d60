/*
 * Keeps translation rows in one SQLite table in the app's "history.db" file. The db field is set
 * only by open(), so open() must be called before addHistory or addFavorite. close() closes the
 * helper. addFavorite writes the same kind of row as addHistory, and the caller's favorite
 * argument alone decides the stored flag.
 */
package com.velderix.voicetranslation.camera;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Translations kept on the device: history rows have favorite "0", favourites "1".
 */
public class HistoryDatabase {
    private final SQLiteOpenHelper helper;
    private SQLiteDatabase db;

    public HistoryDatabase(Context context) {
        // Schema version 1. onCreate runs only when history.db does not exist yet, so changing
        // this table means either a new version number or a fresh install.
        helper = new SQLiteOpenHelper(context, "history.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // favorite is a TEXT column, so the flag is stored and read back as the string "0"
                // or "1", not as a number. _id is filled in by SQLite on each insert.
                db.execSQL("CREATE TABLE translations (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " input TEXT, output TEXT, source TEXT, target TEXT, favorite TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void open() {
        // The first call creates history.db and runs onCreate before returning the handle.
        db = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    public void addHistory(String input, String output, String source, String target, String favorite) {
        ContentValues values = new ContentValues();
        values.put("input", input);
        values.put("output", output);
        values.put("source", source);
        values.put("target", target);
        values.put("favorite", favorite);
        // Column names must match the CREATE TABLE statement above. Any column not put in values
        // is stored as NULL.
        db.insert("translations", null, values);
    }

    public void addFavorite(String input, String output, String source, String target, String favorite) {
        // The row is stored exactly as given, so the flag comes only from the favorite argument.
        addHistory(input, output, source, target, favorite);
    }
}
