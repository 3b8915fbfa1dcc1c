package com.lornevo.data.msgs.factory;

import com.lornevo.data.msgs.MiscallTopic;
import com.lornevo.data.msgs.Topic;

/**
 * Missed calls.
 */
public class MissCallFactory implements ITopicFactory {

    @Override
    public Topic createTopic() {
        return new MiscallTopic();
    }
}
