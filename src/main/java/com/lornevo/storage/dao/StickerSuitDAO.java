package com.lornevo.storage.dao;

/**
 * The sticker suits kept on the device, one row each in STICKERSUIT_V_2.
 */
public class StickerSuitDAO extends DAO {

    @Override
    protected String getTableName() {
        return "STICKERSUIT_V_2";
    }

    @Override
    protected String[] getCreateSQL() {
        return new String[]{"CREATE TABLE IF NOT EXISTS STICKERSUIT_V_2 (ID TEXT NOT NULL UNIQUE, MINE INTEGER, DATA TEXT)"};
    }

    @Override
    protected DAOObject newDAOObject() {
        return new StickerSuitDAOObject();
    }
}
