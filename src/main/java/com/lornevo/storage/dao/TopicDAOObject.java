package com.lornevo.storage.dao;

import android.content.ContentValues;

import com.lornevo.Json;
import com.lornevo.data.RepliedMsg;
import com.lornevo.data.msgs.Topic;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * A message row. DATA holds the message in the JSON the server sends it in, so that
 * Topic.fromJsonObject reads it back; the quoted message, which that JSON only names by its
 * sequence, is kept beside it with its class.
 */
public class TopicDAOObject extends DAOObject {

    public void fromTopic(Topic topic) {
        ContentValues v = getValues();
        setId(topic.getId());
        v.put("SID", topic.getTopicEntityId());
        setSequence(topic.getSequence());
        v.put("SENDINGSEQ", topic.getSendingSeq());
        v.put("TYPE", topic.getContentType());
        v.put("UTIME", topic.getCreateTime());
        v.put("REPLY_SEQ", topic.getRmsgL());

        JsonObject jo = topic.toJsonObject();
        jo.remove("rmsg");
        if (topic.getRmsg() != null || topic.getRmsgL() != null) {
            jo.addProperty("rmsg", topic.getRmsg() != null ? topic.getRmsg() : String.valueOf(topic.getRmsgL()));
        }
        jo.remove("user");
        if (topic.getUser() != null) {
            JsonObject user = topic.getUser().toJsonObject();
            user.addProperty("id", topic.getUser().getId());
            jo.add("user", user);
        } else if (topic.getUserId() != null) {
            JsonObject user = new JsonObject();
            user.addProperty("id", topic.getUserId());
            jo.add("user", user);
        }
        if (topic.getReserve() != null) {
            jo.addProperty("reserve", topic.toReserveString());
        }
        v.put("DATA", jo.toString());

        RepliedMsg repliedMsg = topic.getRepliedMsg();
        v.put("REPLY", repliedMsg == null ? null : Json.getInstance().toJson(repliedMsg));
        v.put("REPLYCLASS", repliedMsg == null ? null : repliedMsg.getClass().getName());
    }

    public Topic toTopic() {
        ContentValues v = getValues();
        Topic topic = Topic.createInstanceByContentType(v.getAsString("TYPE"));
        topic.fromJsonObject((JsonObject) JsonParser.parseString(v.getAsString("DATA")));
        topic.setId(getId());
        topic.setSendingSeq(v.getAsLong("SENDINGSEQ"));
        String reply = v.getAsString("REPLY");
        if (reply != null) {
            try {
                topic.setRepliedMsg((RepliedMsg) Json.getInstance().fromJson(reply,
                        Class.forName(v.getAsString("REPLYCLASS"))));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return topic;
    }

    public void setSequence(Long sequence) {
        getValues().put("SEQ", sequence);
    }
}
