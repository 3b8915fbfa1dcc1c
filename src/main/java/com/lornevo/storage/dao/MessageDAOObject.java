package com.lornevo.storage.dao;

import com.lornevo.data.msgs.Message;

public class MessageDAOObject extends DAOObject {

    public void fromMessage(Message message) {
        setId(message.getId());
        getValues().put("SID", message.getSessionId());
        getValues().put("TYPE", message.getContentType());
        getValues().put("TIME", message.getTime());
        getValues().put("DATA", message.toJsonObject().toString());
    }
}
