package com.lornevo.http.fetch;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * {"code":1,"topics":[…],"topicEntity":{…}}; topicEntity holds the chat's keys beside latestSeq,
 * admin, msg… (TopicEntity.fromEventJsonObjectHttpPreFetch).
 */
public class PrefetchTopicEntityResponce {
    private List<JsonObject> topics;
    private JsonObject topicEntity;

    public List<JsonObject> getTopics() {
        return topics;
    }

    public JsonObject getTopicEntity() {
        return topicEntity;
    }
}
