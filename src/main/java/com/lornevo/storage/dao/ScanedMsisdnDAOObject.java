package com.lornevo.storage.dao;

public class ScanedMsisdnDAOObject extends DAOObject {

    public String getMsisdn() {
        return getValues().getAsString("MSISDN");
    }

    public void setMsisdn(String msisdn) {
        getValues().put("MSISDN", msisdn);
    }
}
