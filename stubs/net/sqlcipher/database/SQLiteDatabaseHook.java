// Stand-in for SQLCipher's SQLiteDatabaseHook (served, but its native library cannot load on the
// JVM): code run on a database right before and right after it would be keyed.
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {
    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
