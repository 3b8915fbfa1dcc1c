/*
 * Holds a sticker category's id and name and converts it to and from a Gson object under the keys
 * "id" and "name". toJsonObject leaves out null fields, and fromJsonObject keeps the current value
 * for any missing key, so reading back its output restores the same values.
 */
package com.lornevo.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class StickerCategory {

    private static final String FIELD_ID = "id";
    private static final String FIELD_NAME = "name";

    private String name;

    private String id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    /**
     * Does nothing for null input; a missing key keeps the field's current value.
     */
    public void fromJsonObject(JsonObject jo) {
        if (jo == null)
            return;


        JsonElement jsonElement = jo.get(FIELD_ID);
        if (null != jsonElement) {
            id = jsonElement.getAsString();
        }

        jsonElement = jo.get(FIELD_NAME);
        if (null != jsonElement) {
            name = jsonElement.getAsString();
        }

    }

    public JsonObject toJsonObject() {
        JsonObject jsonObject = new JsonObject();

        if (id != null)
            jsonObject.addProperty(FIELD_ID, id);

        if (name != null)
            jsonObject.addProperty(FIELD_NAME, name);

        return jsonObject;
    }

}
