/*
 * Unchecked exception that Dao throws in place of checked failures, carrying either a message or
 * the original exception as its cause.
 */
package com.mibetro.common.persistence;

import java.sql.SQLException;

public class DaoRuntimeException extends RuntimeException {
    public DaoRuntimeException(String detailMessage) {
        super(detailMessage);
    }

    public DaoRuntimeException(SQLException sqlException) {
        super(sqlException);
    }

    public DaoRuntimeException(Exception e) {
        super(e);
    }
}
