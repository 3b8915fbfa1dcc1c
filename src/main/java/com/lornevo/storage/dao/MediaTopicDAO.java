package com.lornevo.storage.dao;

/**
 * A second copy of the image, video and file messages, in MediaTopic_V_4, for the media galleries.
 */
public class MediaTopicDAO extends TopicDAO {

    @Override
    protected String getTableName() {
        return "MediaTopic_V_4";
    }
}
