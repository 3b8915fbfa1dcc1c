/*
 * Sets up the app's SQLCipher database as a single shared helper. initSQLCipher loads the native
 * libraries and builds a hook that sets the cipher license before each key. If an older
 * unencrypted database named "acuchat" exists, its contents are exported into an encrypted file
 * that replaces "acuchatSec". The helper instance is built last, and getDB opens the database with
 * the fixed passphrase, so initSQLCipher must run before getDB. onCreate and onUpgrade only log.
 */
package com.lornevo.storage;

import android.content.Context;

import com.orhanobut.logger.Logger;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper{

    /**
     * Passed to SQLiteOpenHelper; since onUpgrade only logs, raising it changes no schema.
     */
    private final static int dbVersion = 1;
    private final static String dbName = "acuchatSec";
    private final static String dbPWD="getInstance().getWritableDatabase";
    private final static String LICENSE = "YOUR_SQLCIPHER_LICENSE_KEY";
    private final static String TAG_DB = "DB";


    /**
     * Must run once before getDB, which otherwise reads a null instance.
     */
    public static void initSQLCipher(Context context){
        SQLiteDatabase.loadLibs(context);

        SQLiteDatabaseHook hook = new SQLiteDatabaseHook() {
            @Override
            public void preKey(SQLiteDatabase sqLiteDatabase) {
                sqLiteDatabase.rawExecSQL(String.format("PRAGMA cipher_license = '%s';",LICENSE));
            }

            @Override
            public void postKey(SQLiteDatabase sqLiteDatabase) {

            }
        };

        // Migrate the old plain database into an encrypted one, then remove it
        File db = context.getDatabasePath("acuchat");
        if(db.exists()){
            SQLiteDatabase tmp = null;
            try {
                tmp = SQLiteDatabase.openDatabase(db.getPath(),(String) null,null,SQLiteDatabase.OPEN_READWRITE,hook);
                if(tmp.isOpen()){
                    // The encrypted copy is built in a temp file in the cache dir: attached with
                    // the passphrase, filled by sqlcipher_export, detached, and the source closed
                    // before the files are moved.
                    File encryptedDb = File.createTempFile(dbName,"tmp", context.getCacheDir());
                    tmp.rawExecSQL(String.format("ATTACH DATABASE '%s' AS encrypted KEY '%s';",encryptedDb.getPath(), dbPWD));
                    tmp.rawExecSQL("SELECT sqlcipher_export('encrypted');");
                    tmp.rawExecSQL("DETACH DATABASE encrypted;");
                    tmp.close();

                    // Any existing "acuchatSec" file is deleted first so the exported copy can
                    // take its name.
                    File originDB = context.getDatabasePath(dbName);
                    originDB.delete();
                    encryptedDb.renameTo(originDB);
                }
            }catch (Throwable e){
                Logger.t(TAG_DB).e(e.getLocalizedMessage());
                if(tmp != null && tmp.isOpen()){
                    tmp.close();
                }
            }
        }
        // Runs whether the export succeeded, failed or was never attempted.
        db.delete();

        instance = new DbHelper(context,hook);
    }

    private static DbHelper instance;
    /**
     * Opens, or creates on first use, the database with the same passphrase the migration used.
     */
    public static SQLiteDatabase getDB(){
        return instance.getWritableDatabase(dbPWD);
    }
    private DbHelper(Context context,SQLiteDatabaseHook hook){
        super(context,dbName,null,dbVersion,hook);
    }
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Logger.t(TAG_DB).e("DB onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Logger.t(TAG_DB).e("oldVersion:"+oldVersion+"newVersion:"+newVersion);
    }
}
