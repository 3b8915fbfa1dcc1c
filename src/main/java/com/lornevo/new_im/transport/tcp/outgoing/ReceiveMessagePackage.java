/*
 * Holds the fields of a chat message and serializes them onto the base "chatType" object under
 * short keys, writing each key only when its field is non-null. The arrays and the list become
 * JSON arrays in index order. Several getters return "" or an empty list instead of null, but
 * toJSONObject reads the raw fields, so a field whose getter reports an empty value may still be
 * absent from the JSON. sendTime is held only through its getter and setter and is not written by
 * toJSONObject.
 */
package com.lornevo.new_im.transport.tcp.outgoing;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveMessagePackage extends OutgoingPakage {

    /**
     * Nothing in this class assigns this code, so "chatType" carries whatever value was passed to
     * setType, if any.
     */
    public static final Integer RECEIVEMESSAGE_TYPE = 15;
    public static final String RECEIVE_MESSAGE_PACKAGE_CONTENTTYPE = "contentType";
    public static final String RECEIVE_MESSAGE_PACKAGE_CONTENT = "content";
    public static final String RECEIVE_MESSAGE_PACKAGE_CHATGROUPID = "tid";
    public static final String RECEIVE_MESSAGE_PACKAGE_LOGITUDE = "lo";
    public static final String RECEIVE_MESSAGE_PACKAGE_LATITUDE = "la";
    public static final String RECEIVE_MESSAGE_PACKAGE_CLIENTID = "cid";
    public static final String RECEIVE_MESSAGE_PACKAGE_PARTICIPANTIDS = "pids";
    public static final String RECEIVE_MESSAGE_PACKAGE_RESORCEIDS = "rids";
    public static final String RECEIVE_MESSAGE_PACKAGE_MENTIONEDIDS = "mids";
    public static final String RECEIVE_MESSAGE_PACKAGE_MENTIONEDALL = "ma";


    /**
     * Fifteen minutes in milliseconds: 15 × 60 × 1000 = 900000.
     */
    public static final long RETRY_TIME = TimeUnit.MINUTES.toMillis(15);

    private String contentType;
    private JSONObject content;
    private String chatGroupId;
    private Double longitude;
    private Double Latitude;
    private String clientId;
    private String[] participantIds;
    private String[] rids;
    private List<String> mentionedIds;
    private Boolean mentionedAll;
    private Long sendTime;

    @Override
    public JSONObject toJSONObject() {
        // Starting from the base object keeps "chatType" in the output whenever a type was set.
        JSONObject jsonObject = super.toJSONObject();
        try {
            if (contentType != null) {
                jsonObject.put(RECEIVE_MESSAGE_PACKAGE_CONTENTTYPE, contentType);
            }

            if (content != null) {
                // content is nested as a JSON object, not as a string.
                jsonObject.put(RECEIVE_MESSAGE_PACKAGE_CONTENT, content);
            }
            if (chatGroupId != null) {
                jsonObject.put(RECEIVE_MESSAGE_PACKAGE_CHATGROUPID, chatGroupId);
            }
            // Longitude and latitude are checked separately, so setting only one of them writes
            // only that key.
            if (longitude != null) {
                jsonObject.put(RECEIVE_MESSAGE_PACKAGE_LOGITUDE, longitude);
            }
            if (Latitude != null) {
                jsonObject.put(RECEIVE_MESSAGE_PACKAGE_LATITUDE, Latitude);
            }
            if (clientId != null) {
                jsonObject.put(RECEIVE_MESSAGE_PACKAGE_CLIENTID, clientId);
            }
            if (participantIds != null) {
                JSONArray participantArray = new JSONArray();
                for (int i = 0; i < participantIds.length; i++) {
                    // Consecutive indexes from 0 preserve the order, so {"p1","p2"} becomes
                    // ["p1","p2"].
                    participantArray.put(i, participantIds[i]);
                }
                jsonObject.put(RECEIVE_MESSAGE_PACKAGE_PARTICIPANTIDS, participantArray);
            }
            if (rids != null) {
                JSONArray ridArray = new JSONArray();
                for (int i = 0; i < rids.length; i++) {
                    ridArray.put(i, rids[i]);
                }
                jsonObject.put(RECEIVE_MESSAGE_PACKAGE_RESORCEIDS, ridArray);
            }

            // This reads the field, not getMentionedIds, so a null list omits "mids" while an
            // empty list writes "mids": [].
            if (mentionedIds != null) {
                JSONArray mentionedArray = new JSONArray();
                for (int i = 0; i < mentionedIds.size(); i++) {
                    mentionedArray.put(i, mentionedIds.get(i));
                }
                jsonObject.put(RECEIVE_MESSAGE_PACKAGE_MENTIONEDIDS, mentionedArray);
            }

            // Boolean.FALSE is still written as "ma": false; only null leaves the key out.
            if (mentionedAll != null) {
                jsonObject.put(RECEIVE_MESSAGE_PACKAGE_MENTIONEDALL, mentionedAll);
            }

        } catch (JSONException e) {
            // A JSONException skips the remaining puts and returns only the keys added before it.
            e.printStackTrace();
        }
        return jsonObject;
    }

    public String getContentType() {
        // Returns "" in place of null for callers, though toJSONObject still omits the key in that
        // case.
        return contentType == null ? "" : contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public JSONObject getContent() {
        return content;
    }

    public void setContent(JSONObject content) {
        this.content = content;
    }

    public String getChatGroupId() {
        // Same null-to-"" rule as getContentType.
        return chatGroupId == null ? "" : chatGroupId;
    }

    public void setChatGroupId(String chatGroupId) {
        this.chatGroupId = chatGroupId;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return Latitude;
    }

    public void setLatitude(Double latitude) {
        // Assigns the field Latitude, whose name differs from the parameter only in case.
        Latitude = latitude;
    }

    public String getClientId() {
        // Same null-to-"" rule as getContentType.
        return clientId == null ? "" : clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String[] getParticipantIds() {
        return participantIds;
    }

    public void setParticipantIds(String[] participantIds) {
        this.participantIds = participantIds;
    }

    public String[] getRids() {
        return rids;
    }

    public void setRids(String[] rids) {
        this.rids = rids;
    }

    public List<String> getMentionedIds() {
        // When unset, this returns a new empty list each time, so adding to that list stores
        // nothing in this package.
        return mentionedIds == null ? new ArrayList<String>() : mentionedIds;
    }

    public void setMentionedIds(List<String> mentionedIds) {
        this.mentionedIds = mentionedIds;
    }

    public Boolean getMentionedAll() {
        return mentionedAll;
    }

    public void setMentionedAll(Boolean mentionedAll) {
        this.mentionedAll = mentionedAll;
    }

    public Long getSendTime() {
        return sendTime;
    }

    public void setSendTime(Long sendTime) {
        this.sendTime = sendTime;
    }
}
