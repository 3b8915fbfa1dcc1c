/*
 * Builds the socket payload for a topic, and broadcasts a send failure locally.
 */
package com.lornevo.util;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.data.msgs.TextTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.VoipTopic;
import com.lornevo.runtime.Runtime;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

public class TopicSendUtil {
    private static final String TAG = "TopicSendUtil";
    /**
     * Wraps the fields in an outer object, giving {"topic":{"cid":…,"teid":…,"type":…,…}}. la and
     * lo are added only when they are not null.
     */
    public static String getSendTopicJson(Topic t) {
        JsonObject jObj = new JsonObject();

        jObj.addProperty("cid", t.getCid());

        jObj.addProperty("teid", t.getTopicEntityId());
        jObj.addProperty("type", t.getContentType());
        if (t.getLa() != null) {
            jObj.addProperty("la", t.getLa());
        }
        if (t.getLo() != null) {
            jObj.addProperty("lo", t.getLo());
        }

        // Text and VoIP content is stored as a JSON string. Every other type embeds its content
        // element as structured JSON.
        if (t instanceof TextTopic || t instanceof VoipTopic) {
            jObj.addProperty("content", t.toContentJsonElement().getAsString());
            if (t instanceof TextTopic) {
                List<String> aUids = ((TextTopic) t).getUidList();
                if (aUids != null && aUids.size() > 0) {
                    JsonParser parser = new JsonParser();
                    JsonArray array = new JsonArray();
                    for (String uid : aUids) {
                        // Each uid string is parsed as JSON, so numeric ids become JSON numbers
                        // rather than quoted strings.
                        array.add(parser.parse(uid));
                    }
                    jObj.add("at", array);
                }
                if (t.toReserveString() != null) {
                    jObj.addProperty("reserve", t.toReserveString());
                }
            }
        } else {
            jObj.add("content", t.toContentJsonElement());
        }

        if (t.getRepliedMsg() != null) {
            jObj.addProperty("rmsg", t.toReplyMsgSeq());
        }
        JsonArray ats = t.toAtsJsonObject();
        if (ats != null) {
            // JsonObject.add replaces an existing member, so a non-null toAtsJsonObject overrides
            // the "at" array built from a text topic's uid list.
            jObj.add("at", ats);
        }
        JsonObject jObjTpoic = new JsonObject();
        jObjTpoic.add("topic", jObj);
        LogEx.d(TAG, "getSendTopicJson jObj == " + jObjTpoic.toString());
        return jObjTpoic.toString();
    }

    /**
     * Broadcasts the failed topic with type extra 92. It does nothing when the topic or its entity
     * id is null.
     */
    public static void sendMsg4SendTopicFailedBySocket(Topic ft) {
        LogEx.d(TAG, "sendMsg4SendTopicFailedBySocket: ");
        if (ft != null && ft.getTopicEntityId() != null) {
            Context context = Runtime.getInstance().getContext();
            Intent intent = new Intent(AppBuffer.SESSIONRECEIVER_ACTION);
            intent.putExtra("type", 92);
            intent.putExtra("socketFailedT", ft);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }
}
