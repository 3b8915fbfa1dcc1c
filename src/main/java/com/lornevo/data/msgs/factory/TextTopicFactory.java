package com.lornevo.data.msgs.factory;

import com.lornevo.data.msgs.TextTopic;
import com.lornevo.data.msgs.Topic;

/**
 * Text and system messages.
 */
public class TextTopicFactory implements ITopicFactory {

    @Override
    public Topic createTopic() {
        return new TextTopic();
    }
}
