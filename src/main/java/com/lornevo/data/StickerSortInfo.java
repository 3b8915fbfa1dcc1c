/*
 * Describes one sticker inside a suit: its title, resource id, suit id, a two-number size array
 * and a file suffix taken from the title. fromJsonObject reads the keys listed below and derives
 * the suffix. toJsonObject writes them back, leaving out nulls and the suffix, which getSuffix
 * rebuilds from the title when needed. getId builds its key from suitId and title, and StickerSuit
 * uses that key for its sort list.
 */
package com.lornevo.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class StickerSortInfo {

    // "id": "xiong_o5ddsfw_1",
    // "rid": "xiong_o5ddsfw_1.jpg",
    // "s": [215,215],
    // "suitid": "xiong",
    // "title": "o5ddsfw_1.jpg"
    private static final String FIELD_ID = "id";
    private static final String FIELD_RID = "rid";
    private static final String FIELD_S = "s";
    private static final String FIELD_SUITID = "suitid";
    private static final String FIELD_TITLE = "title";

    private String title;

    private String rid;

    /**
     * Filled with exactly two entries by fromJsonObject; toJsonObject writes it only when its
     * length is 2.
     */
    private Integer s[];

    private String suitId;

    private String id;
    private String suffix;

    /**
     * jo must not be null, because it is dereferenced at once. Keys that are present overwrite
     * fields; missing keys leave them as they were.
     */
    public void fromJsonObject(JsonObject jo) {
        JsonElement jsonElement = jo.get(FIELD_TITLE);
        if (null != jsonElement) {
            title = jsonElement.getAsString();
            // The suffix runs from the last dot to the end, dot included: "o5ddsfw_1.jpg" gives
            // ".jpg" and "a.b.png" gives ".png". A title with no dot leaves suffix unchanged.
            if (title != null && title.contains(".")) {
                suffix = title.substring(title.lastIndexOf("."), title.length());
            }
        }

        jsonElement = jo.get(FIELD_RID);
        if (null != jsonElement) {
            rid = jsonElement.getAsString();
        }


        jsonElement = jo.get(FIELD_S);
        if (jsonElement != null && jsonElement.isJsonArray()) {
            JsonArray jsonArray = jsonElement.getAsJsonArray();

            // Only the first two elements are read, so a longer array is cut to two and a shorter
            // one makes jsonArray.get throw.
            s = new Integer[2];

            for (int i = 0; i < 2; i++) {
                jsonElement = jsonArray.get(i);
                s[i] = jsonElement.getAsInt();
            }
        }

        jsonElement = jo.get(FIELD_SUITID);
        if (null != jsonElement) {
            suitId = jsonElement.getAsString();
        }


        jsonElement = jo.get(FIELD_ID);
        if (null != jsonElement) {
            id = jsonElement.getAsString();
        }

    }

    public JsonObject toJsonObject() {
        JsonObject jsonObject = new JsonObject();

        if (id != null)
            jsonObject.addProperty(FIELD_ID, id);

        if (suitId != null)
            jsonObject.addProperty(FIELD_SUITID, suitId);

        if (title != null)
            jsonObject.addProperty(FIELD_TITLE, title);

        if (rid != null)
            jsonObject.addProperty(FIELD_RID, rid);
        // Each integer is turned into its decimal text and parsed back into a JSON number, so
        // [215,215] is written as the same two numbers.
        if (s != null && s.length == 2) {
            JsonArray jsonArray = new JsonArray();
            JsonParser jsonParser = new JsonParser();
            for (Integer i : s) {
                jsonArray.add(jsonParser.parse(i.intValue() + ""));
            }
            jsonObject.add(FIELD_S, jsonArray);
        }

        return jsonObject;
    }

    /**
     * Derived, not the stored id field: suitId "xiong" and title "o5ddsfw_1.jpg" give
     * "xiong_o5ddsfw_1.jpg", and a null suitId gives "null_" followed by the title.
     */
    public String getId() {
        return suitId + "_" + title;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSuitId() {
        return suitId;
    }

    public void setSuitId(String suitId) {
        this.suitId = suitId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getSuffix() {
        // Recomputes from the title when no suffix is set, so an object built only with
        // setTitle("x.jpg") still reports ".jpg".
        if (suffix == null || "".equals(suffix)) {
            if (title != null && title.contains(".")) {
                suffix = title.substring(title.lastIndexOf("."), title.length());
            }
        }
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public Integer[] getS() {
        return s;
    }

    public void setS(Integer[] s) {
        this.s = s;
    }
}
