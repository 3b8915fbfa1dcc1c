package com.lornevo.data.msgs.factory;

import com.lornevo.data.msgs.VoipTopic;
import com.lornevo.data.msgs.Topic;

/**
 * Voice, push-to-talk, audio and video call notices.
 */
public class VoipTopicFactory implements ITopicFactory {

    @Override
    public Topic createTopic() {
        return new VoipTopic();
    }
}
