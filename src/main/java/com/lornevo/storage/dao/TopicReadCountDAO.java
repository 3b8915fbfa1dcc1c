package com.lornevo.storage.dao;

/**
 * How many members read each message of a group chat, in TOPICREADCOUNT_V_1. A row's ID joins
 * the chat id and the message sequence with an underscore.
 */
public class TopicReadCountDAO extends DAO {

    @Override
    protected String getTableName() {
        return "TOPICREADCOUNT_V_1";
    }

    @Override
    protected String[] getCreateSQL() {
        return new String[]{"CREATE TABLE IF NOT EXISTS TOPICREADCOUNT_V_1 (ID TEXT NOT NULL UNIQUE, TEID TEXT, SEQ INTEGER, COUNT INTEGER)"};
    }

    @Override
    protected DAOObject newDAOObject() {
        return new TopicReadCountDAOObject();
    }
}
