package com.lornevo.data.msgs.factory;

import com.lornevo.data.msgs.ShareLocationTopic;
import com.lornevo.data.msgs.Topic;

/**
 * Location-sharing notices.
 */
public class ShareLocationTopicFactory implements ITopicFactory {

    @Override
    public Topic createTopic() {
        return new ShareLocationTopic();
    }
}
