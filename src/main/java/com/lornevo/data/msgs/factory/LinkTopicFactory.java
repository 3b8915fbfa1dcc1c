package com.lornevo.data.msgs.factory;

import com.lornevo.data.msgs.LinkTopic;
import com.lornevo.data.msgs.Topic;

/**
 * Link previews.
 */
public class LinkTopicFactory implements ITopicFactory {

    @Override
    public Topic createTopic() {
        return new LinkTopic();
    }
}
