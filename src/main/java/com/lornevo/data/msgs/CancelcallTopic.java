package com.lornevo.data.msgs;

import com.lornevo.Json;
import com.lornevo.data.SimpleUser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Topic whose content object carries a conference id, the integer callBack and reEnter values, and
 * the calling user.
 */
public class CancelcallTopic extends Topic {

    private String conferenceId;

    private int callBack;

    private int reEnter;

    private SimpleUser caller;

    @Override
    public void fromJsonObject(JsonObject jsonObject) {
        super.fromJsonObject(jsonObject);
        if (jsonObject == null)
            return;

        super.fromJsonObject(jsonObject);

        JsonElement contentJsonElement = jsonObject.get("content");
        if (contentJsonElement != null) {
            fromContentJsonElement(contentJsonElement);
        }
    }

    @Override
    public void fromContentJsonElement(JsonElement contentJsonElement) {
        super.fromContentJsonElement(contentJsonElement);
        if (contentJsonElement == null)
            return;

        // Only object content is read. Any other JSON type leaves every field as it was.
        if (contentJsonElement.isJsonObject()) {
            JsonObject object = contentJsonElement.getAsJsonObject();

            if (object == null) {
                return;
            }

            JsonElement conferenceId = object.get("conferenceId");
            // Absent or JSON null keys keep the current value, so the int fields stay 0 when they
            // are never sent.
            if (conferenceId != null && !conferenceId.isJsonNull()) {
                setConferenceId(conferenceId.getAsString());
            }

            JsonElement callBack = object.get("callBack");

            if (callBack != null && !callBack.isJsonNull()) {
                // getAsInt also accepts a numeric string. Any other text throws
                // NumberFormatException.
                setCallBack(callBack.getAsInt());
            }

            JsonElement reEnter = object.get("reEnter");
            if (reEnter != null && !reEnter.isJsonNull()) {
                setReEnter(reEnter.getAsInt());
            }

            JsonElement caller = object.get("caller");
            if (caller != null && !caller.isJsonNull()) {
                // The caller is mapped by Gson through the shared Json instance. A caller that is
                // not an object throws IllegalStateException.
                setCaller(Json.getInstance().fromJson(caller.getAsJsonObject(), SimpleUser.class));
            }
        }
    }

    /**
     * @return the {@link #conferenceId}
     */
    public String getConferenceId() {
        return conferenceId;
    }

    /**
     * @param conferenceId the {@link #conferenceId} to set
     */
    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    /**
     * @return the {@link #callBack}
     */
    public int getCallBack() {
        return callBack;
    }

    /**
     * @param callBack the {@link #callBack} to set
     */
    public void setCallBack(int callBack) {
        this.callBack = callBack;
    }

    /**
     * @return the {@link #reEnter}
     */
    public int getReEnter() {
        return reEnter;
    }

    /**
     * @param reEnter the {@link #reEnter} to set
     */
    public void setReEnter(int reEnter) {
        this.reEnter = reEnter;
    }

    /**
     * @return the {@link #caller}
     */
    public SimpleUser getCaller() {
        return caller;
    }

    /**
     * @param caller the {@link #caller} to set
     */
    public void setCaller(SimpleUser caller) {
        this.caller = caller;
    }
}
