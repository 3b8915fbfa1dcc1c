/*
 * Parses an update event whose "t" object holds a topic, building a Topic of the subclass chosen
 * by its "contentType" and filling it from that same object.
 */
package com.lornevo.messagecenter.event;

import com.lornevo.data.msgs.Topic;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class UpdateTopicEvent extends Event {
	private static final long serialVersionUID = 7077369305114951219L;
	private Topic topic;

    public Topic getTopic() {
        return topic;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    private static final String FIELD_UPDATETOPICEVENT_TOPIC = "t";

    @Override
    public void fromJsonObject(JsonObject jo) {
        if(jo == null || !jo.isJsonObject()) return;

        super.fromJsonObject(jo);

        JsonElement jet = jo.get(FIELD_UPDATETOPICEVENT_TOPIC);
        if(jet != null){
            JsonObject jot = jet.getAsJsonObject();

            JsonElement jeContentType = jot.get("contentType");

            // "contentType" is required once "t" exists: without it jeContentType is null and this
            // call throws NullPointerException.
            String contentType = jeContentType.getAsString();

            JsonElement jeContent = jot.get("content");
            // With no "content", or JSON-null "content", the topic is left as it was, null on a
            // fresh event.
            if(jeContent != null && !jeContent.isJsonNull()){
                Topic t = Topic.createInstanceByContentType(contentType);
                t.fromJsonObject(jot);
                this.topic = t;
            }
        }
    }
}
