/*
 * Carries a call event as a Topic message: the call type, conference id, caller id, reason,
 * duration and a map of participants keyed by user id, all stored in the message's content JSON.
 * fromJsonObject lets the base class parse the message and then hands the "content" member to
 * fromContentJsonElement, and toContentJsonElement writes the same keys back. getTitle turns the
 * type, participants, caller and duration into a localized summary, comparing the caller with the
 * current user from Runtime, and caches it in the title field. toForwardTopic copies the call
 * fields onto the copy the base class makes.
 */
package com.lornevo.data;

import acu.base.R;

import android.text.TextUtils;
import android.util.Log;

import com.lornevo.Json;
import com.lornevo.TimeUtil;
import com.lornevo.data.msgs.Topic;
import com.lornevo.runtime.Runtime;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TCCallTopic extends Topic {
    private static final String TAG = "TCCallTopic";
    /**
     * Selects the message template in getTitle; only values 1 to 6 produce a new title.
     */
    private int type;
    private String conferenceId;
    private int reEnter;
    private String callerId;
    /**
     * Cache of the last text built by getTitle; it is never read from JSON.
     */
    private String title;
    /**
     * Participants keyed by user id; getTitle returns "" while this is null.
     */
    private Map<String, CallerBean> userMap;

    public String getCallerId() {
        return callerId == null ? "" : callerId;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    public String getTitle() {
        if (userMap == null) {
            return "";
        }
        StringBuilder pation = new StringBuilder();
        // Whole seconds for TimeUtil.secToTime: a duration of 65400 gives 65, because integer
        // division drops the remainder.
        long time = duration / 1000;

        // Called once before the switch; it returns the caller's name and fills pation with the
        // participants other than the caller and the current user.
        String name = getInfo(pation);

        switch (type) {
            case 1: {
                // The title is only rebuilt when the caller is in userMap; otherwise the previous
                // cached title, or "", is returned.
                CallerBean cb = userMap.get(callerId);
                if (cb != null) {
                    Log.d(TAG, "getTitle: caller id" + callerId + "user map" + userMap);
                    // getParticipant builds the same participant list as pation, computed a second
                    // time from userMap.
                    if (TextUtils.isEmpty(getParticipant())) {
                        title = String.format(Runtime.getInstance().getContext().getString(R.string.not_answer_with_nopeople)
                                , cb.getName());
                    } else {
                        title = String.format(Runtime.getInstance().getContext().getString(R.string.not_answer), cb.getName(), getParticipant());
                    }
                }
                break;
            }
            case 2: {
                if (TextUtils.isEmpty(pation.toString())) {
                    // An empty pation means only the caller and the current user were in the call,
                    // so the shorter template without participants is used.
                    title = String.format(Runtime.getInstance().getContext().getString(R.string.reject_call), name);
                } else {
                    title = String.format(Runtime.getInstance().getContext().getString(R.string.rejetc_with_partision), name, pation.toString());
                }
                break;
            }
            case 3: {
                if (time > 0) {
                    // When the current user placed the call, the message names the other
                    // participants (pation); otherwise it names the caller.
                    if (Runtime.getInstance().getUserId().equals(callerId)) {
                        title = String.format(Runtime.getInstance().getContext().getString(R.string.user_has_hangup), pation, TimeUtil.secToTime(time));
                    } else {
                        title = String.format(Runtime.getInstance().getContext().getString(R.string.user_has_hangup), name, TimeUtil.secToTime(time));
                    }
                } else {
                    if (Runtime.getInstance().getUserId().equals(callerId)) {
                        title = String.format(Runtime.getInstance().getContext().getString(R.string.user_has_hungup), pation);
                    } else {
                        title = String.format(Runtime.getInstance().getContext().getString(R.string.user_has_hungup), name);
                    }
                }
                break;
            }
            case 4: {
                if (time > 0) {
                    if (Runtime.getInstance().getUserId().equals(callerId)) {
                        title = String.format(Runtime.getInstance().getContext().getString(R.string.call_end_with_duration), pation, TimeUtil.secToTime(time));
                    } else {
                        title = String.format(Runtime.getInstance().getContext().getString(R.string.call_end_with_duration), name, TimeUtil.secToTime(time));
                    }
                } else {
                    if (Runtime.getInstance().getUserId().equals(callerId)) {
                        title = String.format(Runtime.getInstance().getContext().getString(R.string.call_end_with_noduration), pation);
                    } else {
                        title = String.format(Runtime.getInstance().getContext().getString(R.string.call_end_with_noduration), name);
                    }
                }

                break;
            }
            // Always names the participants, whoever placed the call.
            case 5:
                title = String.format(Runtime.getInstance().getContext().getString(R.string.call_not_resp), pation);
                break;
            case 6:
                // Both branches pass the caller's name; only the string resource differs,
                // depending on whether the current user placed the call.
                if (Runtime.getInstance().getUserId().equals(callerId)) {
                    title = String.format(Runtime.getInstance().getContext().getString(R.string.your_call_cancel), name);
                } else {
                    title = String.format(Runtime.getInstance().getContext().getString(R.string.caller_cancel_call), name);
                }
        }

        // Any other type leaves title as it was, so a topic that never matched a case returns "".
        return title != null ? title : "";
    }

    /**
     * 得到参与人名字
     */
    private String getParticipant() {
        // Works on a copy so that removing the current user and the caller does not change
        // userMap. With {me, caller, A, B} it returns "A ,  B", in the iteration order of the
        // HashMap.
        if (userMap == null) {
            return "";
        }
        Map<String, CallerBean> mUserMap;
        mUserMap = new HashMap<>(userMap);
        StringBuilder participant = new StringBuilder();
        mUserMap.remove(Runtime.getInstance().getUserId());
        mUserMap.remove(callerId);
        int i = 0;
        for (CallerBean cb : mUserMap.values()) {
            if (i != mUserMap.size() - 1) {
                participant.append(cb.getName());
                participant.append(" ,  ");
            } else {
                participant.append(cb.name);
            }
            i++;
        }
        return participant.toString();
    }

    // returns the caller's name and appends the other participants' names to pation
    private String getInfo(StringBuilder pation) {
        if (userMap == null) {
            return "";
        }
        Map<String, CallerBean> mUserMap;
        mUserMap = new HashMap<>(userMap);

        CallerBean cb = mUserMap.get(callerId);
        String name = "";
        if (cb != null) {
            name = cb.getName();
        }
        // The caller's name is read before the removals; removing the current user and the caller
        // leaves only the other participants for pation.
        mUserMap.remove(Runtime.getInstance().getUserId());
        mUserMap.remove(callerId);
        int i = 0;
        for (CallerBean c : mUserMap.values()) {
            if (i != mUserMap.size() - 1) {
                pation.append(c.getName());
                pation.append(" ,  ");
            } else {
                pation.append(c.name);
            }
            i++;
        }
        return name;
    }

    public Map<String, CallerBean> getUserMap() {
        return userMap;
    }

    public void setUserMap(Map<String, CallerBean> userMap) {
        this.userMap = userMap;
    }

    /**
     * Only carried through the content JSON and forwarding; getTitle does not use it.
     */
    private int reason;
    /**
     * Read as a long; getTitle divides it by 1000 before formatting.
     */
    private long duration;

    /**
     * conferenceId is omitted when null, but callerId, duration, reason, reEnter and type are
     * written every time. Each userMap entry is written under its own key with the fields "type",
     * "id" and "name", the names CallerBean uses in Gson, so fromContentJsonElement can read it
     * back; a null bean becomes an empty object.
     */
    @Override
    public JsonElement toContentJsonElement() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("type", type);

        if (conferenceId != null)
            jsonObject.addProperty("conferenceId", conferenceId);

        jsonObject.addProperty("reEnter", reEnter);

        jsonObject.addProperty("callerId", callerId);

        jsonObject.addProperty("duration", duration);

        jsonObject.addProperty("reason", reason);

        if (userMap != null) {
            JsonObject userMapJson = new JsonObject();
            Set<String> keys = userMap.keySet();

            for (String key : keys) {
                CallerBean usBean = userMap.get(key);
                JsonObject callerJsonO = new JsonObject();
                if (usBean != null) {
                    callerJsonO.addProperty("type", usBean.type);
                    callerJsonO.addProperty("id", usBean.idX);
                    callerJsonO.addProperty("name", usBean.name);
                }
                userMapJson.add(key, callerJsonO);

            }
            jsonObject.add("userMap", userMapJson);
        }

        return jsonObject;
    }

    @Override
    public void fromContentJsonElement(JsonElement contentElement) {
        // The superclass handles its own part first; content that is not a JSON object then stops
        // here.
        super.fromContentJsonElement(contentElement);

        if (null == contentElement || !contentElement.isJsonObject()) {
            return;
        }

        JsonObject jsonObject = contentElement.getAsJsonObject();
        if (null == jsonObject) {
            return;
        }

        // Each key overwrites its field only when present and not JSON null, so absent keys keep
        // earlier values.
        JsonElement jsonElement = jsonObject.get("conferenceId");
        if (null != jsonElement && !jsonElement.isJsonNull()) {
            conferenceId = jsonElement.getAsString();
        }
        jsonElement = jsonObject.get("callerId");
        if (null != jsonElement && !jsonElement.isJsonNull()) {
            callerId = jsonElement.getAsString();
        }
        jsonElement = jsonObject.get("reason");
        if (null != jsonElement && !jsonElement.isJsonNull()) {
            reason = jsonElement.getAsInt();
        }
        jsonElement = jsonObject.get("type");
        if (null != jsonElement && !jsonElement.isJsonNull()) {
            type = jsonElement.getAsInt();
        }

        jsonElement = jsonObject.get("duration");
        if (null != jsonElement && !jsonElement.isJsonNull()) {
            duration = jsonElement.getAsLong();
        }

        jsonElement = jsonObject.get("reEnter");
        if (null != jsonElement && !jsonElement.isJsonNull()) {
            reEnter = jsonElement.getAsInt();
        }

        jsonElement = jsonObject.get("userMap");
        if (null != jsonElement && !jsonElement.isJsonNull()) {
            // The anonymous TypeToken subclass keeps the generic Map<String, CallerBean> type so
            // that the map values are built as CallerBean objects rather than generic maps.
            Type gsonType = new TypeToken<Map<String, CallerBean>>() {
            }.getType();

            // The whole map is replaced, not merged; each participant's "id" lands in idX through
            // @SerializedName. A userMap value that is not a JSON object makes getAsJsonObject
            // throw.
            userMap = Json.getInstance().fromJson(jsonElement.getAsJsonObject(), gsonType);
            Log.d(TAG, "fromContentJsonElement: " + userMap);
        }

    }

    @Override
    public void fromJsonObject(JsonObject jo) {
        // The base fields are parsed by the superclass before the "content" member is decoded.
        super.fromJsonObject(jo);
        if (jo == null) {
            return;
        }

        super.fromJsonObject(jo);

        JsonElement jsonElement = jo.get("content");
        if (null != jsonElement) {
            fromContentJsonElement(jsonElement);
        }

    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public int getReEnter() {
        return reEnter;
    }

    public void setReEnter(int reEnter) {
        this.reEnter = reEnter;
    }

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    private long getDuration() {
        return duration;
    }

    /**
     * Takes an int and widens it to the long field.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * One participant as stored in userMap; Gson fills it by field name.
     */
    public static class CallerBean {

        private int type;
        /**
         * Maps the JSON key "id" to idX, both when Gson reads the map and in the key
         * toContentJsonElement writes.
         */
        @SerializedName("id")
        private String idX;
        private String name;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getIdX() {
            return idX;
        }

        public void setIdX(String idX) {
            this.idX = idX;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return "CallerBean{" +
                    "type=" + type +
                    ", idX='" + idX + '\'' +
                    ", name='" + name + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "TCCallTopic{" +
                "type=" + type +
                ", conferenceId='" + conferenceId + '\'' +
                ", reEnter=" + reEnter +
                ", callerId='" + callerId + '\'' +
                ", title='" + title + '\'' +
                ", userMap=" + userMap +
                ", reason=" + reason +
                ", duration=" + duration +
                '}';
    }

    @Override
    public Topic toForwardTopic() {
        // Expects the base copy to be a TCCallTopic. Only these seven fields are set here, and the
        // user map instance is shared with this topic, not copied.
        TCCallTopic topic = (TCCallTopic) super.toForwardTopic();
        topic.setConferenceId(conferenceId);
        topic.setType(type);
        topic.setReEnter(reEnter);
        topic.setUserMap(userMap);
        topic.setCallerId(callerId);
        topic.setReason(reason);
        // Assigned directly because setDuration takes an int; the field write keeps the full long
        // value.
        topic.duration = duration;
        return topic;
    }
}
