package com.lornevo.util;

import com.lornevo.data.TopicRead;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.messagecenter.event.AddTopicEntityEvent;
import com.lornevo.messagecenter.event.AddTopicEvent;
import com.lornevo.messagecenter.event.DeleteTopicEntityEvent;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.messagecenter.event.TopicReadEvent;
import com.lornevo.messagecenter.event.UpdateTopicEntityEvent;
import com.lornevo.messagecenter.event.UpdateTopicEvent;

public class EventUtil {

    /**
     * The id of the chat an event is about, or null for an event about no chat.
     */
    public static String getTopicEntityIDFromEvent(Event event) {
        if (event instanceof UpdateTopicEntityEvent) {
            return ((UpdateTopicEntityEvent) event).teId;
        } else if (event instanceof AddTopicEntityEvent) {
            TopicEntity te = ((AddTopicEntityEvent) event).getTopicEntity();
            return te != null ? te.getId() : null;
        } else if (event instanceof DeleteTopicEntityEvent) {
            return ((DeleteTopicEntityEvent) event).getTeId();
        } else if (event instanceof AddTopicEvent) {
            Topic t = ((AddTopicEvent) event).getTopic();
            return t != null ? t.getTopicEntityId() : null;
        } else if (event instanceof UpdateTopicEvent) {
            Topic t = ((UpdateTopicEvent) event).getTopic();
            return t != null ? t.getTopicEntityId() : null;
        } else if (event instanceof TopicReadEvent) {
            TopicRead tr = ((TopicReadEvent) event).getTopicRead();
            return tr != null ? tr.getTopicEntityId() : null;
        }
        return null;
    }
}
