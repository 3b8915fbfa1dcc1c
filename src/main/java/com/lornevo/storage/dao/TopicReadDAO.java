package com.lornevo.storage.dao;

/**
 * How far each member has read in each chat, one row per chat and member in TOPICREAD_V_1.
 */
public class TopicReadDAO extends DAO {

    @Override
    protected String getTableName() {
        return "TOPICREAD_V_1";
    }

    @Override
    protected String[] getCreateSQL() {
        return new String[]{"CREATE TABLE IF NOT EXISTS TOPICREAD_V_1 (TEID TEXT, UID TEXT, SEQ INTEGER, UNIQUE (TEID, UID))"};
    }

    @Override
    protected DAOObject newDAOObject() {
        return new TopicReadDAOObject();
    }
}
