package com.lornevo.storage.dao;

/**
 * Every phone number already uploaded from the device's contacts, in PHONECONTACT.
 */
public class ScanedMsisdnsDAO extends DAO {

    @Override
    protected String getTableName() {
        return "PHONECONTACT";
    }

    @Override
    protected String getKeyColumn() {
        return "MSISDN";
    }

    @Override
    protected String[] getCreateSQL() {
        return new String[]{"CREATE TABLE IF NOT EXISTS PHONECONTACT (MSISDN TEXT NOT NULL UNIQUE)"};
    }

    @Override
    protected DAOObject newDAOObject() {
        return new ScanedMsisdnDAOObject();
    }
}
