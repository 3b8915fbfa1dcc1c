/*
 * Parses a delete-topic-entity event, taking the id of the entity to remove from the "teid" key
 * after the base fields.
 */
package com.lornevo.messagecenter.event;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class DeleteTopicEntityEvent extends Event {
    private static final long serialVersionUID = 7077369305114951219L;
    public static final String FIELD_ADDTOPICENTITYEVENT_TOPICENTITYID = "teid";
    private String teId;

    @Override
    public void fromJsonObject(JsonObject jo) {
        if (jo == null || !(jo instanceof JsonObject)) {
            return;
        }
        super.fromJsonObject(jo);
        JsonElement val = jo.get(FIELD_ADDTOPICENTITYEVENT_TOPICENTITYID);
        // An absent or JSON-null id leaves teId unchanged, so it stays null on a fresh event.
        if (val != null && !val.isJsonNull()) {
            teId = val.getAsString();
        }
    }

    public String getTeId() {
        return teId;
    }

    public void setTeId(String teId) {
        this.teId = teId;
    }
}
