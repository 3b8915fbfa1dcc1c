/*
 * Parses a delete-URL-entity event, taking the URL entity id from "ueid" after the base fields.
 */
package com.lornevo.messagecenter.event;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class DeleteUrlEntityEvent extends Event {
    private static final long serialVersionUID = -5439695030822197636L;
    public static final String FIELD_ADDTOPICENTITYEVENT_URLENTITYID = "ueid";
    private String ueId;

    @Override
    public void fromJsonObject(JsonObject jo) {
        if (jo == null || !(jo instanceof JsonObject)) {
            return;
        }
        super.fromJsonObject(jo);
        JsonElement val = jo.get(FIELD_ADDTOPICENTITYEVENT_URLENTITYID);
        // An absent or JSON-null value leaves ueId unchanged, so it stays null on a fresh event.
        if (val != null && !val.isJsonNull()) {
            ueId = val.getAsString();
        }
    }

    public String getUeId() {
        return ueId;
    }

    public void setUeId(String ueId) {
        this.ueId = ueId;
    }
}
