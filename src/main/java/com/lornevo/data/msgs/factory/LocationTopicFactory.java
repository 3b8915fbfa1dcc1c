package com.lornevo.data.msgs.factory;

import com.lornevo.data.msgs.LocationTopic;
import com.lornevo.data.msgs.Topic;

/**
 * Sent locations.
 */
public class LocationTopicFactory implements ITopicFactory {

    @Override
    public Topic createTopic() {
        return new LocationTopic();
    }
}
