/*
 * Runs an ORMLite delete through the shared persistence wrapper. The delete holds
 * DaoLock.GLOBAL_LOCK while it runs, and any SQLException comes out as the unchecked
 * DaoRuntimeException.
 */
package com.mibetro.common.persistence.impl;

import com.mibetro.common.Log;
import com.mibetro.common.persistence.Dao;
import com.mibetro.common.persistence.DaoLock;
import com.mibetro.common.persistence.DaoRuntimeException;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;

public class DeleteBuilderWrapperImpl<T, ID> extends StatementBuilderWrapperImpl<T, ID, DeleteBuilder<T, ID>> implements
        com.mibetro.common.persistence.DeleteBuilder<T, ID> {

    public DeleteBuilderWrapperImpl(Dao<T, ID> daoWrapper, DeleteBuilder<T, ID> deleteBuilder) {
        super(daoWrapper, deleteBuilder);
    }

    @Override
    public int delete() {
        // Holding the global lock serialises this delete with the other operations that
        // synchronise on DaoLock.GLOBAL_LOCK; the log line names the entity class, for example
        // "Execute delete query for 'User'".
        synchronized (DaoLock.GLOBAL_LOCK) {
            Log.i(TAG, "Execute delete query for '"+_daoWrapper.getDataClass().getSimpleName()+"'");
            try {
                // This returns the ORMLite result for the built delete, which is the number of
                // rows it removed.
                return _delegate.delete();
            } catch (SQLException e) {
                throw new DaoRuntimeException(e);
            }
        }
    }
}
