/*
 * Parses a topic-read event: the base Event fields are read first, then the same JSON object is
 * parsed into a TopicRead.
 */
package com.lornevo.messagecenter.event;

import com.lornevo.data.TopicRead;
import com.google.gson.JsonObject;

public class TopicReadEvent extends Event {

    private static final long serialVersionUID = -8417597534148174589L;
    private TopicRead topicRead;

    @Override
    public void fromJsonObject(JsonObject jo) {
        if(jo == null || !jo.isJsonObject()) return;
        super.fromJsonObject(jo);
        topicRead = new TopicRead();
        topicRead.fromJsonObject(jo);
        // Runs after TopicRead's own parsing, so the event time replaces any time it read.
        topicRead.setTime(getTime());
    }

    public TopicRead getTopicRead() {
        return topicRead;
    }

    public void setTopicRead(TopicRead topicRead) {
        this.topicRead = topicRead;
    }
}
