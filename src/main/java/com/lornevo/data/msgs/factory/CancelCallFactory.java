package com.lornevo.data.msgs.factory;

import com.lornevo.data.msgs.CancelcallTopic;
import com.lornevo.data.msgs.Topic;

/**
 * Cancelled calls.
 */
public class CancelCallFactory implements ITopicFactory {

    @Override
    public Topic createTopic() {
        return new CancelcallTopic();
    }
}
