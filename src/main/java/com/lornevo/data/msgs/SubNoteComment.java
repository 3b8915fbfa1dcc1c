/*
 * Extends a note comment with the ids of the parent and replied-to comments and users, carried in
 * a nested "reply" object. fromJsonObject lets the base class read its fields before parsing
 * "reply". toSubmitJsonObject adds a "reply" object to the base submit JSON.
 */
package com.lornevo.data.msgs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A reply comment. The constructor fixes its comment type at CTYPE_CHILD.
 */
public class SubNoteComment extends NoteComment {
    private static final long serialVersionUID = -2551908748224837975L;

    private String pcid;
    private String pcuid;
    private String rcun;
    private String rcid;
    private String rcuid;

    public SubNoteComment() {
        // This runs after super(), so CTYPE_CHILD replaces any type the base constructor set.
        super();
        this.setCommentType(CTYPE_CHILD);
    }

    public String getPcid() {
        return pcid;
    }

    public void setPcid(String pcid) {
        this.pcid = pcid;
    }

    public String getPcuid() {
        return pcuid;
    }

    public void setPcuid(String pcuid) {
        this.pcuid = pcuid;
    }

    public String getRcun() {
        return rcun;
    }

    public void setRcun(String rcun) {
        this.rcun = rcun;
    }

    public String getRcid() {
        return rcid;
    }

    public void setRcid(String rcid) {
        this.rcid = rcid;
    }

    public String getRcuid() {
        return rcuid;
    }

    public void setRcuid(String rcuid) {
        this.rcuid = rcuid;
    }

    @Override
    public void fromJsonObject(JsonObject jo) {
        // The base class reads first, even for null input. The check below only guards this
        // class's own parsing.
        super.fromJsonObject(jo);
        if (jo == null || !jo.isJsonObject())
            return;
        JsonElement replyEle = jo.get("reply");
        if (replyEle != null && replyEle.isJsonObject()) {
            JsonObject repliedJo = replyEle.getAsJsonObject();
            if (repliedJo == null || !repliedJo.isJsonObject())
                return;
            // Each key is read when present. Because there is no isJsonNull check, a key holding
            // JSON null makes getAsString throw.
            JsonElement pcidEle = repliedJo.get("pcid");
            if (pcidEle != null) {
                pcid = pcidEle.getAsString();
            }
            JsonElement pcuidEle = repliedJo.get("pcuid");
            if (pcuidEle != null) {
                pcuid = pcuidEle.getAsString();
            }
            JsonElement rcidEle = repliedJo.get("rcid");
            if (rcidEle != null) {
                rcid = rcidEle.getAsString();
            }
            JsonElement rcuidEle = repliedJo.get("rcuid");
            if (rcuidEle != null) {
                rcuid = rcuidEle.getAsString();
            }
            JsonElement rcunEle = repliedJo.get("rcun");
            if (rcunEle != null) {
                rcun = rcunEle.getAsString();
            }
        }
    }

    @Override
    public JsonObject toSubmitJsonObject() {
        JsonObject jo = super.toSubmitJsonObject();
        JsonObject repliedJo =new JsonObject();
        // All four ids are written even when null, as JSON null. rcun is read in fromJsonObject
        // but is not part of the submitted reply.
        repliedJo.addProperty("pcid",pcid);
        repliedJo.addProperty("pcuid",pcuid);
        repliedJo.addProperty("rcid",rcid);
        repliedJo.addProperty("rcuid",rcuid);
        jo.add("reply",repliedJo);
        return jo;
    }

}
