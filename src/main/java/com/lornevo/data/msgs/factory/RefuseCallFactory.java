package com.lornevo.data.msgs.factory;

import com.lornevo.data.msgs.MiscallTopic;
import com.lornevo.data.msgs.Topic;

/**
 * Refused calls: a missed-call notice whose content reason is 1 (refused).
 */
public class RefuseCallFactory implements ITopicFactory {

    @Override
    public Topic createTopic() {
        return new MiscallTopic();
    }
}
