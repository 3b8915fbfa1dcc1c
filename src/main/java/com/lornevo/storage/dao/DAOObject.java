package com.lornevo.storage.dao;

import android.content.ContentValues;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * One row of a DAO's table: the columns it holds, by name. Setters fill columns one by one, so an
 * object built from a few setters updates just those columns.
 */
public abstract class DAOObject {

    private final ContentValues values = new ContentValues();

    public ContentValues getValues() {
        return values;
    }

    public String getId() {
        return values.getAsString("ID");
    }

    public void setId(String id) {
        values.put("ID", id);
    }

    /**
     * An int column read back as a boolean; null when the column is empty.
     */
    protected Boolean getAsBoolean(String column) {
        Long value = values.getAsLong(column);
        return value == null ? null : value != 0;
    }

    protected void putBoolean(String column, Boolean value) {
        values.put(column, value == null ? null : (value ? 1 : 0));
    }

    protected static String toJson(String[] array) {
        if (array == null) {
            return null;
        }
        JsonArray ja = new JsonArray();
        for (String s : array) {
            ja.add(s);
        }
        return ja.toString();
    }

    protected static String[] toArray(String json) {
        if (json == null) {
            return null;
        }
        JsonArray ja = JsonParser.parseString(json).getAsJsonArray();
        String[] array = new String[ja.size()];
        for (int i = 0; i < array.length; i++) {
            JsonElement je = ja.get(i);
            array[i] = je.isJsonNull() ? null : je.getAsString();
        }
        return array;
    }
}
