package com.lornevo.storage.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.lornevo.storage.DbHelper;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Base of the table DAOs. Each DAO keeps one table of the database DbHelper opens, creates it in
 * init and empties it in reset. Rows travel as DAOObjects; a row is found by its key column, ID
 * unless the DAO names another. Database failures become DAOException ERROR_DB_FAILED.
 */
public abstract class DAO {

    /**
     * Called once for each row a query read, in order; returning false skips the rest.
     */
    public interface DAOIterator {
        boolean iterator(DAOObject daoObject) throws DAOException;
    }

    protected abstract String getTableName();

    /**
     * CREATE TABLE IF NOT EXISTS statements of the tables this DAO reads.
     */
    protected abstract String[] getCreateSQL();

    protected abstract DAOObject newDAOObject();

    protected String getKeyColumn() {
        return "ID";
    }

    public SQLiteDatabase getDb() {
        return DbHelper.getDB();
    }

    public void init() throws DAOException {
        for (String sql : getCreateSQL()) {
            execute(sql, new Object[0]);
        }
    }

    public void reset() throws DAOException {
        deleteBySQL(null, null);
    }

    /**
     * A row with the same key is replaced.
     */
    public void add(DAOObject object) throws DAOException {
        ContentValues values = object.getValues();
        StringBuilder columns = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        for (String column : values.keySet()) {
            columns.append(args.isEmpty() ? "" : ",").append(column);
            marks.append(args.isEmpty() ? "?" : ",?");
            args.add(values.get(column));
        }
        execute("INSERT OR REPLACE INTO " + getTableName() + " (" + columns + ") VALUES (" + marks + ")",
                args.toArray());
    }

    public void replace(DAOObject object) throws DAOException {
        add(object);
    }

    /**
     * Writes only the columns the object holds, to the row with its key.
     */
    public void update(DAOObject object) throws DAOException {
        String key = keyOf(object);
        ContentValues values = object.getValues();
        StringBuilder sql = new StringBuilder("UPDATE ").append(getTableName()).append(" SET ");
        List<Object> args = new ArrayList<Object>();
        for (String column : values.keySet()) {
            sql.append(args.isEmpty() ? "" : ",").append(column).append("=?");
            args.add(values.get(column));
        }
        sql.append(" WHERE ").append(getKeyColumn()).append("=?");
        args.add(key);
        execute(sql.toString(), args.toArray());
    }

    public void delete(DAOObject object) throws DAOException {
        deleteBySQL(getKeyColumn() + "=?", new String[]{keyOf(object)});
    }

    /**
     * Deletes the rows matching the WHERE clause, all rows when it is null.
     */
    public void deleteBySQL(String where, String[] args) throws DAOException {
        execute("DELETE FROM " + getTableName() + (where == null ? "" : " WHERE " + where),
                args == null ? new Object[0] : args);
    }

    /**
     * The row with the object's key, or null.
     */
    public DAOObject query(DAOObject object) throws DAOException {
        return first("SELECT * FROM " + getTableName() + " WHERE " + getKeyColumn() + "=? LIMIT 1",
                new String[]{keyOf(object)});
    }

    /**
     * The first row whose two columns hold the two values, or null.
     */
    public DAOObject query(String column1, String value1, String column2, String value2) throws DAOException {
        return first("SELECT * FROM " + getTableName() + " WHERE " + column1 + "=? AND " + column2 + "=? LIMIT 1",
                new String[]{value1, value2});
    }

    /**
     * Runs a query, also on another table, and returns its rows as this DAO's objects. All rows
     * are read before the iterator runs, so it may write to the tables it reads.
     */
    public List<DAOObject> queryBySQL(String sql, String[] args, DAOIterator iterator) throws DAOException {
        List<DAOObject> result = new ArrayList<DAOObject>();
        Cursor cursor = null;
        try {
            cursor = getDb().rawQuery(sql, args);
            while (cursor.moveToNext()) {
                DAOObject object = newDAOObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    readColumn(cursor, i, object.getValues());
                }
                result.add(object);
            }
        } catch (RuntimeException e) {
            throw new DAOException(DAOException.ERROR_DB_FAILED, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (iterator != null) {
            for (DAOObject object : result) {
                if (!iterator.iterator(object)) {
                    break;
                }
            }
        }
        return result;
    }

    private DAOObject first(String sql, String[] args) throws DAOException {
        List<DAOObject> rows = queryBySQL(sql, args, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private String keyOf(DAOObject object) throws DAOException {
        String key = object.getValues().getAsString(getKeyColumn());
        if (key == null) {
            throw new DAOException(DAOException.ERROR_ID_IS_NULL, getKeyColumn() + " is null");
        }
        return key;
    }

    private void execute(String sql, Object[] args) throws DAOException {
        try {
            getDb().execSQL(sql, args);
        } catch (RuntimeException e) {
            throw new DAOException(DAOException.ERROR_DB_FAILED, e.getMessage());
        }
    }

    private static void readColumn(Cursor cursor, int index, ContentValues values) {
        String column = cursor.getColumnName(index);
        switch (cursor.getType(index)) {
            case Cursor.FIELD_TYPE_NULL:
                values.putNull(column);
                break;
            case Cursor.FIELD_TYPE_INTEGER:
                values.put(column, cursor.getLong(index));
                break;
            case Cursor.FIELD_TYPE_FLOAT:
                values.put(column, cursor.getDouble(index));
                break;
            case Cursor.FIELD_TYPE_BLOB:
                values.put(column, cursor.getBlob(index));
                break;
            default:
                values.put(column, cursor.getString(index));
                break;
        }
    }
}
