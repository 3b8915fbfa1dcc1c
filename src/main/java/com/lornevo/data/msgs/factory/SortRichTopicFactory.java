package com.lornevo.data.msgs.factory;

import com.lornevo.data.msgs.SortRichTopic;
import com.lornevo.data.msgs.Topic;

/**
 * Categorised rich messages.
 */
public class SortRichTopicFactory implements ITopicFactory {

    @Override
    public Topic createTopic() {
        return new SortRichTopic();
    }
}
