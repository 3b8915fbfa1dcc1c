package com.lornevo.storage.dao;

/**
 * The messages of all chats, one row each in TOPIC_V_6. Its queries also read the media copies in
 * MediaTopic_V_4, so both tables are created here.
 */
public class TopicDAO extends DAO {

    protected static String createSQL(String table) {
        return "CREATE TABLE IF NOT EXISTS " + table + " (ID TEXT NOT NULL UNIQUE, SID TEXT, SEQ INTEGER,"
                + " SENDINGSEQ INTEGER, TYPE TEXT, UTIME INTEGER, REPLY_SEQ INTEGER, DATA TEXT,"
                + " REPLY TEXT, REPLYCLASS TEXT)";
    }

    @Override
    protected String getTableName() {
        return "TOPIC_V_6";
    }

    @Override
    protected String[] getCreateSQL() {
        return new String[]{createSQL("TOPIC_V_6"), createSQL("MediaTopic_V_4")};
    }

    @Override
    protected DAOObject newDAOObject() {
        return new TopicDAOObject();
    }
}
