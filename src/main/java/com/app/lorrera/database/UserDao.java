/*
 * Reads and writes tb_userinfo rows keyed by user_id and turns each row into a CacheEntry; insert
 * and update build their column values with the same values helper.
 */
package com.app.lorrera.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.app.lorrera.callback.CacheEntry;

/**
 * Rows of tb_userinfo (user_id, photo, data).
 */
public class UserDao {

    private static final String TABLE = "tb_userinfo";

    public CacheEntry findById(String userId) {
        // The three columns are selected in a fixed order, so getString(0), (1) and (2) below read
        // user_id, photo and data; the id is bound as a selection argument.
        Cursor cursor = DatabaseHelper.getWritableDb().query(TABLE, new String[]{"user_id", "photo", "data"},
                "user_id = ?", new String[]{userId}, null, null, null);
        try {
            // When no row matches, the method returns null, and the finally block still closes the
            // cursor.
            if (!cursor.moveToFirst()) {
                return null;
            }
            CacheEntry entry = new CacheEntry();
            entry.setId(cursor.getString(0));
            entry.setPhoto(cursor.getString(1));
            entry.setRawData(cursor.getString(2));
            return entry;
        } finally {
            cursor.close();
        }
    }

    public void insert(CacheEntry entry) {
        DatabaseHelper.getWritableDb().insert(TABLE, null, values(entry));
    }

    public boolean update(CacheEntry entry) {
        // Returns true when at least one row had this user_id; when no row matches it returns
        // false and inserts nothing.
        return DatabaseHelper.getWritableDb().update(TABLE, values(entry), "user_id = ?", new String[]{entry.getId()}) > 0;
    }

    private ContentValues values(CacheEntry entry) {
        ContentValues values = new ContentValues();
        values.put("user_id", entry.getId());
        values.put("photo", entry.getPhoto());
        values.put("data", entry.getContent());
        return values;
    }
}
