package com.lornevo.data.msgs.factory;

import com.lornevo.data.msgs.ContactTopic;
import com.lornevo.data.msgs.Topic;

/**
 * Contact cards.
 */
public class ContactTopicFactory implements ITopicFactory {

    @Override
    public Topic createTopic() {
        return new ContactTopic();
    }
}
