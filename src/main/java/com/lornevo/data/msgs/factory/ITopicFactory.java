package com.lornevo.data.msgs.factory;

import com.lornevo.data.msgs.Topic;

/**
 * Makes an empty topic of one kind; Topic.createInstanceByContentType picks the factory by the
 * message's content type, and the caller fills the topic with fromJsonObject.
 */
public interface ITopicFactory {

    Topic createTopic();
}
