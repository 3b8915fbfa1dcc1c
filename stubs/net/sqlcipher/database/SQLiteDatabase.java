// Stand-in for SQLCipher's SQLiteDatabase (served, but its native library cannot load on the
// JVM): hands every call on to the framework's android.database.sqlite.SQLiteDatabase. The
// framework has no encryption, so passwords are accepted and not used: the file is plain SQLite,
// and SQLCipher-only SQL (ATTACH ... KEY, sqlcipher_export) fails as SQLite rejects it.
package net.sqlcipher.database;

import android.content.Context;
import android.database.Cursor;

public class SQLiteDatabase {
    public static final int OPEN_READWRITE = android.database.sqlite.SQLiteDatabase.OPEN_READWRITE;

    final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** SQLCipher loads its native library here; the framework's SQLite needs nothing loaded. */
    public static void loadLibs(Context context) {
    }

    public static SQLiteDatabase openDatabase(String path, String password,
                                              android.database.sqlite.SQLiteDatabase.CursorFactory factory,
                                              int flags, SQLiteDatabaseHook hook) {
        SQLiteDatabase database = new SQLiteDatabase(
                android.database.sqlite.SQLiteDatabase.openDatabase(path, factory, flags));
        if (hook != null) {
            hook.preKey(database);
            hook.postKey(database);
        }
        return database;
    }

    /** Runs any statement, one that returns rows (such as SELECT or PRAGMA) too, and drops the rows. */
    public void rawExecSQL(String sql) {
        try (Cursor cursor = db.rawQuery(sql, null)) {
            cursor.moveToFirst();
        }
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public void close() {
        db.close();
    }
}
