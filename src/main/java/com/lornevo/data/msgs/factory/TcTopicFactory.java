package com.lornevo.data.msgs.factory;

import com.lornevo.data.msgs.TCTopic;
import com.lornevo.data.msgs.Topic;

/**
 * Assistant (tccall) cards.
 */
public class TcTopicFactory implements ITopicFactory {

    @Override
    public Topic createTopic() {
        return new TCTopic();
    }
}
