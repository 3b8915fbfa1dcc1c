package com.lornevo.storage.dao;

/**
 * The chats (topic entities), one row each in SESSION_V_7.
 */
public class SessionDAO extends DAO {

    @Override
    protected String getTableName() {
        return "SESSION_V_7";
    }

    @Override
    protected String[] getCreateSQL() {
        return new String[]{"CREATE TABLE IF NOT EXISTS SESSION_V_7 (ID TEXT NOT NULL UNIQUE, TITLE TEXT, ICON TEXT,"
                + " TYPE TEXT, URL TEXT, CREATOR TEXT, CREATETIME INTEGER, UPDATETIME INTEGER, PERM TEXT,"
                + " PIDS TEXT, RELATETYPE TEXT, RELATETEID TEXT, ISADMIN INTEGER, MUTE INTEGER,"
                + " SHARELOCATION INTEGER, LATESTSEQ INTEGER, CURSEQ INTEGER, UPDATEDCURSEQ INTEGER,"
                + " LATESTMSG TEXT, LATESTMSGTYPE TEXT, LATESTMSGTIME INTEGER, LATESTMSGUID TEXT,"
                + " RECALLED INTEGER, RECALLEDSEQ INTEGER, ATCONTENT TEXT, TEMPUNREAD INTEGER,"
                + " MYREADCOUNTSEQ INTEGER, RSTIME INTEGER, REDDOTSEQ INTEGER)"};
    }

    @Override
    protected DAOObject newDAOObject() {
        return new SessionDAOObject();
    }
}
