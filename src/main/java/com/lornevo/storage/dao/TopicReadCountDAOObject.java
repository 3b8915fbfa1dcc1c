package com.lornevo.storage.dao;

import com.lornevo.data.TopicReadCount;

public class TopicReadCountDAOObject extends DAOObject {

    public void fromTopicReadCount(TopicReadCount readCount) {
        setId(readCount.getTeId() + "_" + readCount.getSeq());
        getValues().put("TEID", readCount.getTeId());
        getValues().put("SEQ", readCount.getSeq());
        getValues().put("COUNT", readCount.getCount());
    }

    public TopicReadCount getTopicReadCount() {
        TopicReadCount readCount = new TopicReadCount();
        readCount.setTeId(getValues().getAsString("TEID"));
        readCount.setSeq(getValues().getAsLong("SEQ"));
        readCount.setCount(getValues().getAsInteger("COUNT"));
        return readCount;
    }
}
