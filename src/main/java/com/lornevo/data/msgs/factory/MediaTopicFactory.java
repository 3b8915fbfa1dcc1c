package com.lornevo.data.msgs.factory;

import com.lornevo.data.msgs.MediaTopic;
import com.lornevo.data.msgs.Topic;

/**
 * Files and voice messages.
 */
public class MediaTopicFactory implements ITopicFactory {

    @Override
    public Topic createTopic() {
        return new MediaTopic();
    }
}
