/*
 * Runs ORMLite column updates through the persistence wrapper. Setting a column value and running
 * the update each hold DaoLock.GLOBAL_LOCK, and any SQLException is rethrown as the unchecked
 * DaoRuntimeException.
 */
package com.mibetro.common.persistence.impl;

import com.mibetro.common.persistence.Dao;
import com.mibetro.common.persistence.DaoLock;
import com.mibetro.common.persistence.DaoRuntimeException;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

public class UpdateBuilderWrapperImpl<T, ID> extends StatementBuilderWrapperImpl<T, ID, UpdateBuilder<T, ID>>
        implements
        com.mibetro.common.persistence.UpdateBuilder<T, ID> {

    public UpdateBuilderWrapperImpl(Dao<T, ID> daoWrapper, UpdateBuilder<T, ID> updateBuilder) {
        super(daoWrapper, updateBuilder);
    }

    @Override
    public com.mibetro.common.persistence.UpdateBuilder updateColumnValue(String columnName, Object value) {
        // The column assignment is made while holding the global lock, so it is serialised with
        // other code that synchronises on DaoLock.GLOBAL_LOCK.
        synchronized (DaoLock.GLOBAL_LOCK) {
            try {
                _delegate.updateColumnValue(columnName, value);
                return this;
            } catch (SQLException e) {
                throw new DaoRuntimeException(e);
            }
        }
    }

    @Override
    public int update() {
        synchronized (DaoLock.GLOBAL_LOCK) {
            try {
                // This returns the ORMLite row count for the update, built from the assignments
                // and the WHERE set so far.
                return _delegate.update();
            } catch (SQLException e) {
                throw new DaoRuntimeException(e);
            }
        }
    }
}
