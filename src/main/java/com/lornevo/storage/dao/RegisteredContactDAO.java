package com.lornevo.storage.dao;

/**
 * The phone numbers of the device's contacts that belong to users of the service, in CONTACT.
 */
public class RegisteredContactDAO extends DAO {

    @Override
    protected String getTableName() {
        return "CONTACT";
    }

    @Override
    protected String getKeyColumn() {
        return "MSISDN";
    }

    @Override
    protected String[] getCreateSQL() {
        return new String[]{"CREATE TABLE IF NOT EXISTS CONTACT (MSISDN TEXT NOT NULL UNIQUE, NAME TEXT, VALUE TEXT, TYPE INTEGER)"};
    }

    @Override
    protected DAOObject newDAOObject() {
        return new RegisteredContactDAOObject();
    }
}
