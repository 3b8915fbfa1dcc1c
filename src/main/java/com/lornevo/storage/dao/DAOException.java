/*
 * Data-access failure that carries a numeric error code.
 */
package com.lornevo.storage.dao;

import org.exception.MException;

public class DAOException extends MException {
    private static final long serialVersionUID = 1809293673334408815L;

    private static final int DATACODE_BASE = 30000;
    /**
     * Codes are offsets from 30000: ERROR_DB_FAILED is 30000, ERROR_ID_IS_NULL 30001.
     */
    public static final int ERROR_DB_FAILED = DATACODE_BASE + 0;
    public static final int ERROR_ID_IS_NULL = DATACODE_BASE + 1;

    public DAOException(int code, String str) {
        super(code, str);
    }
}
