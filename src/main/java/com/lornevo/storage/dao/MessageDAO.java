package com.lornevo.storage.dao;

/**
 * Messages in the older Message form, one row each in MESSAGE.
 */
public class MessageDAO extends DAO {

    @Override
    protected String getTableName() {
        return "MESSAGE";
    }

    @Override
    protected String[] getCreateSQL() {
        return new String[]{"CREATE TABLE IF NOT EXISTS MESSAGE (ID TEXT NOT NULL UNIQUE, SID TEXT, TYPE TEXT, TIME INTEGER, DATA TEXT)"};
    }

    @Override
    protected DAOObject newDAOObject() {
        return new MessageDAOObject();
    }
}
