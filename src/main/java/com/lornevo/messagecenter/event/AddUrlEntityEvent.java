/*
 * Parses an add-URL-entity event into a UrlEntity.
 */
package com.lornevo.messagecenter.event;

import com.lornevo.data.msgs.UrlEntity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class AddUrlEntityEvent extends Event {
    private static final long serialVersionUID = -5439695030822197636L;
    public static final String FIELD_ADDTOPICENTITYEVENT_URLENTITY = "url";
    private UrlEntity ue;

    @Override
    public void fromJsonObject(JsonObject jo) {
        if (jo == null || !(jo instanceof JsonObject)) {
            return;
        }
        super.fromJsonObject(jo);
        JsonElement val = null;
        val = jo.get(FIELD_ADDTOPICENTITYEVENT_URLENTITY);
        // The "url" key only gates the build: an absent or JSON-null value leaves ue as it was,
        // and otherwise UrlEntity reads its fields from the whole event object, not from that
        // value.
        if (val != null && !val.isJsonNull()) {
            UrlEntity ue = new UrlEntity();
            ue.fromEventJsonObject(jo);
            this.ue = ue;
        }
    }

    public UrlEntity getUe() {
        return ue;
    }

    public void setUe(UrlEntity ue) {
        this.ue = ue;
    }
}
