package com.lornevo.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Serializable;

/**
 * One VoIP call (the "config" of a conference start/join answer or of an invitation event), under
 * the same keys as WebRTCConfig. The remote title and icon path are filled in locally for the
 * call screens. The received object is kept as text, so the config stays Serializable.
 */
public class VoipConfig implements Serializable, Cloneable {

    private static final long serialVersionUID = -2255019470628713309L;

    public final static String FIELD_SENDERID = "SenderID";
    public final static String FIELD_SENDERDISPLAYNAME = "SenderDisplayName";
    public final static String FIELD_TITLE = "Title";
    public final static String FIELD_SESSIONID = "SessionID";
    public final static String FIELD_TEID = "teid";
    public final static String FIELD_CALLTYPE = "CallType";
    public final static String FIELD_VIDEOCALL = "VideoCall";

    private String senderId;
    private String senderDisplayName;
    private String title;
    private String sessionId;
    private String topicEntityId;
    // 1 audio, otherwise video
    private int callType;
    // 1 one-to-one call, 0 group call
    private int videoCall;
    private String remoteTitle;
    private String remoteLocalIconPath;
    private String configJson;

    public String getSenderId() {
        return senderId;
    }

    public String getSenderDisplayName() {
        return senderDisplayName;
    }

    public String getTitle() {
        return title;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getTopicEntityId() {
        return topicEntityId;
    }

    public int getCallType() {
        return callType;
    }

    public int getVideoCall() {
        return videoCall;
    }

    public void setRemoteTitle(String remoteTitle) {
        this.remoteTitle = remoteTitle;
    }

    public void setRemoteLocalIconPath(String remoteLocalIconPath) {
        this.remoteLocalIconPath = remoteLocalIconPath;
    }

    /**
     * The object the config was read from, or null before fromJsonObject.
     */
    public JsonObject getConfigJosnObj() {
        return configJson == null ? null : new JsonParser().parse(configJson).getAsJsonObject();
    }

    /**
     * Absent or JSON-null keys keep the current values.
     */
    public void fromJsonObject(JsonObject jo) {
        if (jo == null)
            return;
        configJson = jo.toString();
        JsonElement j = jo.get(FIELD_SENDERID);
        if (j != null && !j.isJsonNull()) {
            senderId = j.getAsString();
        }
        j = jo.get(FIELD_SENDERDISPLAYNAME);
        if (j != null && !j.isJsonNull()) {
            senderDisplayName = j.getAsString();
        }
        j = jo.get(FIELD_TITLE);
        if (j != null && !j.isJsonNull()) {
            title = j.getAsString();
        }
        j = jo.get(FIELD_SESSIONID);
        if (j != null && !j.isJsonNull()) {
            sessionId = j.getAsString();
        }
        j = jo.get(FIELD_TEID);
        if (j != null && !j.isJsonNull()) {
            topicEntityId = j.getAsString();
        }
        j = jo.get(FIELD_CALLTYPE);
        if (j != null && !j.isJsonNull()) {
            callType = j.getAsInt();
        }
        j = jo.get(FIELD_VIDEOCALL);
        if (j != null && !j.isJsonNull()) {
            videoCall = j.getAsInt();
        }
    }

    @Override
    public VoipConfig clone() {
        try {
            return (VoipConfig) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
