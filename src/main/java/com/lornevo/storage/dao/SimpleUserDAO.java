package com.lornevo.storage.dao;

/**
 * The users met in chats, kept for names and icons, one row each in SIMPLEUSER_V_1.
 */
public class SimpleUserDAO extends DAO {

    @Override
    protected String getTableName() {
        return "SIMPLEUSER_V_1";
    }

    @Override
    protected String[] getCreateSQL() {
        return new String[]{"CREATE TABLE IF NOT EXISTS SIMPLEUSER_V_1 (ID TEXT NOT NULL UNIQUE, NAME TEXT, ICON TEXT,"
                + " DESCRIPTION TEXT, GENDER INTEGER, UPDATETIME INTEGER, ACCOUNT TEXT)"};
    }

    @Override
    protected DAOObject newDAOObject() {
        return new SimpleUserDAOObject();
    }
}
