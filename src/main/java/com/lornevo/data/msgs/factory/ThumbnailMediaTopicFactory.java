package com.lornevo.data.msgs.factory;

import com.lornevo.data.msgs.ThumbnailMediaTopic;
import com.lornevo.data.msgs.Topic;

/**
 * Images and videos: media with a thumbnail.
 */
public class ThumbnailMediaTopicFactory implements ITopicFactory {

    @Override
    public Topic createTopic() {
        return new ThumbnailMediaTopic();
    }
}
