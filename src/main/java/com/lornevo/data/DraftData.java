/*
 * Holds a draft: a teId, the text, an optional ReplyInfoDraft and a list of AtPeopleDraft items.
 * Only teId and text pass through fromJsonObject and toJsonObject, so the reply and mention parts
 * are not kept when the draft is stored only as that JSON.
 */
package com.lornevo.data;

import com.lornevo.Json;
import com.lornevo.data.msgs.Topic;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * @description 草稿数据
 */
public class DraftData {
    private String teId;
    private String text;
    private ReplyInfoDraft mReplyInfoDraft;
    private List<AtPeopleDraft> mAtPeopleDrafts;

    public ReplyInfoDraft getReplyInfoDraft() {
        return mReplyInfoDraft;
    }

    public void setReplyInfoDraft(ReplyInfoDraft replyInfoDraft) {
        this.mReplyInfoDraft = replyInfoDraft;
    }

    public List<AtPeopleDraft> getAtPeopleDrafts() {
        return mAtPeopleDrafts;
    }

    public void setAtPeopleDrafts(List<AtPeopleDraft> atPeopleDrafts) {
        this.mAtPeopleDrafts = atPeopleDrafts;
    }

    public static final String FIELD_TEID = "teId";
    public static final String FIELD_TEXT = "text";

    /**
     * Only absent keys are skipped; a present key overwrites teId or text.
     */
    public void fromJsonObject(JsonObject jo) {
        if (jo != null && jo.isJsonObject()) {
            JsonElement je = jo.get(FIELD_TEID);
            if (je != null) {
                this.teId = je.getAsString();
            }

            je = jo.get(FIELD_TEXT);
            if (je != null) {
                this.text = je.getAsString();
            }
        }
    }

    /**
     * Omits null fields, so a draft with text "hi" and no teId yields {"text":"hi"}.
     */
    public JsonObject toJsonObject() {
        JsonObject object = new JsonObject();
        if (teId != null) {
            object.addProperty(FIELD_TEID, teId);
        }

        if (text != null) {
            object.addProperty(FIELD_TEXT, text);
        }

        return object;
    }

    public String getTeId() {
        return teId;
    }

    public void setTeId(String teId) {
        this.teId = teId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * @description 回复信息草稿
     */
    public static class ReplyInfoDraft {
        private RepliedMsg.User mUser;
        private String contentType;
        private String ats;

        public RepliedMsg.User getUser() {
            return mUser;
        }

        public void setUser(RepliedMsg.User user) {
            this.mUser = user;
        }

        public String getContentType() {
            return contentType;
        }

        public void setContentType(String contentType) {
            this.contentType = contentType;
        }

        public String getAts() {
            return ats;
        }

        public void setAts(String ats) {
            this.ats = ats;
        }

        /**
         * Stored as a JSON tree rather than a Topic, so the getter hands back a JsonObject while
         * the setter takes a Topic.
         */
        private JsonObject mTopic;

        public JsonObject getTopic() {
            return mTopic;
        }

        public void setTopic(Topic topic) {
            // Serialising to text and parsing it back builds a tree from the topic's state at this
            // call. Later changes to that Topic object don't reach the draft.
            String jsonTxt = Json.getInstance().toJson(topic);
            mTopic = Json.getInstance().fromJson(jsonTxt, JsonObject.class);
        }
    }
}
