package com.lornevo.util;

import android.content.Context;

import com.lornevo.storage.DbHelper;

import android.database.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Empties the tables of the app's database (settings: clear data). The tables stay.
 */
public class ClearData {
    private static final String TAG = "ClearData";
    private final Context context;

    public ClearData(Context context) {
        this.context = context;
    }

    public void clearDatabases() {
        SQLiteDatabase db = DbHelper.getDB();
        List<String> tables = new ArrayList<String>();
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name NOT LIKE ?",
                new String[]{"table", "sqlite_%"});
        try {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                if (!"android_metadata".equals(name)) {
                    tables.add(name);
                }
            }
        } finally {
            cursor.close();
        }
        db.beginTransaction();
        try {
            for (String table : tables) {
                db.execSQL("DELETE FROM \"" + table.replace("\"", "\"\"") + "\"", new Object[0]);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        LogEx.d(TAG, "clearDatabases() emptied " + tables);
    }
}
