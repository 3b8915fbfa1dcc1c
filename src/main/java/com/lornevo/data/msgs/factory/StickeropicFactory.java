package com.lornevo.data.msgs.factory;

import com.lornevo.data.msgs.StickerTopic;
import com.lornevo.data.msgs.Topic;

/**
 * Stickers.
 */
public class StickeropicFactory implements ITopicFactory {

    @Override
    public Topic createTopic() {
        return new StickerTopic();
    }
}
