package com.lornevo.storage.dao;

/**
 * The launcher links (url entities), one row each in LAUNCHER_V_2.
 */
public class LauncherDAO extends DAO {

    @Override
    protected String getTableName() {
        return "LAUNCHER_V_2";
    }

    @Override
    protected String[] getCreateSQL() {
        return new String[]{"CREATE TABLE IF NOT EXISTS LAUNCHER_V_2 (ID TEXT NOT NULL UNIQUE, TITLE TEXT, ICON TEXT,"
                + " TYPE TEXT, URL TEXT, TEID TEXT, BADGE TEXT, CREATETIME INTEGER, UPDATETIME INTEGER,"
                + " LAUNCHTIME INTEGER, PERM TEXT)"};
    }

    @Override
    protected DAOObject newDAOObject() {
        return new LauncherDAOObject();
    }
}
