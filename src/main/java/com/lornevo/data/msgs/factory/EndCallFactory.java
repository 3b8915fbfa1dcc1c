package com.lornevo.data.msgs.factory;

import com.lornevo.data.msgs.EndcallTopic;
import com.lornevo.data.msgs.Topic;

/**
 * Ended calls.
 */
public class EndCallFactory implements ITopicFactory {

    @Override
    public Topic createTopic() {
        return new EndcallTopic();
    }
}
