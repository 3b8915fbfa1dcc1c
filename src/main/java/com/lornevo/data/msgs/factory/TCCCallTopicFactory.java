package com.lornevo.data.msgs.factory;

import com.lornevo.data.TCCallTopic;
import com.lornevo.data.msgs.Topic;

/**
 * Conference call records.
 */
public class TCCCallTopicFactory implements ITopicFactory {

    @Override
    public Topic createTopic() {
        return new TCCallTopic();
    }
}
