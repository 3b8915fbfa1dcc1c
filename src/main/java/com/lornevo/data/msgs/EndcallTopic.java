package com.lornevo.data.msgs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Topic whose content object holds a conference id, the integer callBack and reEnter values, and
 * the call duration.
 */
public class EndcallTopic extends Topic {

    private String conferenceId;

    private int callBack;

    private int reEnter;

    private long duration;

    public EndcallTopic() {
        super();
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
     * @return the {@link #duration}
     */
    public long getDuration() {
        return duration;
    }

    /**
     * @param duration the {@link #duration} to set
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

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
            // Absent or JSON null keys keep the current value, so unsent numbers stay 0.
            if (conferenceId != null && !conferenceId.isJsonNull()) {
                setConferenceId(conferenceId.getAsString());
            }

            JsonElement callBack = object.get("callBack");

            if (callBack != null && !callBack.isJsonNull()) {
                setCallBack(callBack.getAsInt());
            }

            JsonElement reEnter = object.get("reEnter");
            if (reEnter != null && !reEnter.isJsonNull()) {
                setReEnter(reEnter.getAsInt());
            }

            JsonElement duration = object.get("duration");
            if (duration != null && !duration.isJsonNull()) {
                // Read as a long and written straight to the field, bypassing the int setter.
                this.duration = duration.getAsLong();
            }
        }
    }
}
