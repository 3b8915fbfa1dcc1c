package com.lornevo.storage.dao;

import com.lornevo.data.TopicRead;

public class TopicReadDAOObject extends DAOObject {

    public void setTopicRead(TopicRead topicRead) {
        getValues().put("TEID", topicRead.getTopicEntityId());
        getValues().put("UID", topicRead.getUserId());
        getValues().put("SEQ", topicRead.getSequence());
    }

    public TopicRead getTopicRead() {
        TopicRead topicRead = new TopicRead();
        topicRead.setTopicEntityId(getValues().getAsString("TEID"));
        topicRead.setUserId(getValues().getAsString("UID"));
        topicRead.setSequence(getValues().getAsLong("SEQ"));
        return topicRead;
    }
}
