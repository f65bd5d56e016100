/*
 * Wraps an ORMLite DAO so callers get the unchecked DaoRuntimeException instead of the checked
 * SQLException, and hands out query, update and delete builders wrapped together with this Dao.
 * Write operations synchronize on DaoLock.GLOBAL_LOCK, which all Dao instances share, so writes on
 * any table run one at a time. Reads, refresh and iterators go to the delegate without taking the
 * lock. For entities that implement ConcurrencyObject, update and createOrUpdate first read the
 * stored row and merge its server id and concurrency id into the object being saved. create and
 * update treat any affected-row count other than one as a failure, logging the object and its
 * stored copy before throwing.
 */
package com.mibetro.common.persistence;

import com.mibetro.common.Log;
import com.mibetro.common.persistence.impl.DeleteBuilderWrapperImpl;
import com.mibetro.common.persistence.impl.QueryBuilderWrapperImpl;
import com.mibetro.common.persistence.impl.UpdateBuilderWrapperImpl;
import com.mibetro.common.storage.ConcurrencyObject;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.CloseableWrappedIterable;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class Dao<T, ID> {
    private static final String TAG = "Dao";
    /**
     * Set at construction and never changed; getDelegate exposes it for ORMLite operations this
     * class has no method for.
     */
    private final com.j256.ormlite.dao.Dao<T, ID> _delegate;

    public Dao(com.j256.ormlite.dao.Dao<T, ID> delegate) {
        _delegate = delegate;
    }

    public com.j256.ormlite.dao.Dao<T, ID> getDelegate() {
        return _delegate;
    }

    public T queryForId(ID id) {
        try {
            return _delegate.queryForId(id);
        } catch (SQLException e) {
            throw new DaoRuntimeException(e);
        }
    }

    public List<T> queryForAll() {
        try {
            return _delegate.queryForAll();
        } catch (SQLException e) {
            throw new DaoRuntimeException(e);
        }
    }

    public List<T> queryForEq(String fieldName, Object value) {
        try {
            return _delegate.queryForEq(fieldName, value);
        } catch (SQLException e) {
            throw new DaoRuntimeException(e);
        }
    }

    public List<T> queryForMatching(T matchObj) {
        try {
            return _delegate.queryForMatching(matchObj);
        } catch (SQLException e) {
            throw new DaoRuntimeException(e);
        }
    }

    public List<T> queryForFieldValues(Map<String, Object> fieldValues) {
        try {
            return _delegate.queryForFieldValues(fieldValues);
        } catch (SQLException e) {
            throw new DaoRuntimeException(e);
        }
    }

    public List<T> queryForFieldValuesArgs(Map<String, Object> fieldValues) {
        try {
            return _delegate.queryForFieldValuesArgs(fieldValues);
        } catch (SQLException e) {
            throw new DaoRuntimeException(e);
        }
    }

    public T queryForSameId(T data) {
        try {
            return _delegate.queryForSameId(data);
        } catch (SQLException e) {
            throw new DaoRuntimeException(e);
        }
    }

    public QueryBuilder<T, ID> queryBuilder() {
        // Each call wraps a new ORMLite builder together with this Dao, so separate calls do not
        // share builder state.
        return new QueryBuilderWrapperImpl<T, ID>(this, _delegate.queryBuilder());
    }

    public UpdateBuilder<T, ID> updateBuilder() {
        return new UpdateBuilderWrapperImpl<T, ID>(this, _delegate.updateBuilder());
    }

    public DeleteBuilder<T, ID> deleteBuilder() {
        return new DeleteBuilderWrapperImpl<T, ID>(this, _delegate.deleteBuilder());
    }

    public List<T> query(PreparedQuery<T> tPreparedQuery) {
        try {
            return _delegate.query(tPreparedQuery);
        } catch (SQLException e) {
            throw new DaoRuntimeException(e);
        }
    }

    public int create(T data) {
        // The lock object is static and shared across all Dao instances, so an insert here waits
        // for any locked write on any other table.
        synchronized (DaoLock.GLOBAL_LOCK) {
            int count;
            try {
                count = _delegate.create(data);
            } catch (SQLException e) {
                throw new DaoRuntimeException(e);
            }
            // Any count other than 1, for example 0 when no row was inserted, is a failure. The
            // lookup through queryForSameId is only for logging, and a SQLException it hits
            // surfaces as DaoRuntimeException before the failure message is thrown.
            if (count != 1) {
                Log.d(TAG, data.toString());
                Log.d(TAG, String.valueOf(queryForSameId(data)));
                throw new DaoRuntimeException("Failed to create in DB " + data);
            }
            return count;
        }
    }

    public T createIfNotExists(T data) {
        synchronized (DaoLock.GLOBAL_LOCK) {
            try {
                return _delegate.createIfNotExists(data);
            } catch (SQLException e) {
                throw new DaoRuntimeException(e);
            }
        }
    }

    // Keeps the stored server id when none is set yet and never lets the concurrency id go backwards.
    private void copyDataFromStored(ConcurrencyObject dataToStore, ConcurrencyObject existingData) {
        // A server id of 0 counts as unset. For example, incoming 0 with stored 42 is saved as 42,
        // while incoming 7 keeps 7.
        if (dataToStore.getServerId() == 0) {
            dataToStore.setServerId(existingData.getServerId());
        }
        // With a stored value of 5, an incoming 3 becomes 5 and an incoming 8 stays 8, so the
        // saved value is the larger of the two.
        if (existingData.getConcurrencyId() > dataToStore.getConcurrencyId()) {
            dataToStore.setConcurrencyId(existingData.getConcurrencyId());
        }
    }

    /**
     * Looks up the row and writes it while holding the lock, so no other locked write can insert
     * or delete that row between the lookup and the write. Unlike create and update, it returns
     * the delegate's row count without checking it.
     */
    public com.j256.ormlite.dao.Dao.CreateOrUpdateStatus createOrUpdate(T data) {
        synchronized (DaoLock.GLOBAL_LOCK) {
            try {
                // IllegalArgumentException is not a SQLException, so it leaves the method
                // unwrapped.
                if (data == null) {
                    throw new IllegalArgumentException("Data object is null");
                }
                T existing = _delegate.queryForSameId(data);
                if (existing == null) {
                    int numRows = _delegate.create(data);
                    return new com.j256.ormlite.dao.Dao.CreateOrUpdateStatus(true, false, numRows);
                }
                // The merge runs only when a stored row was found, so a new object is inserted
                // with its own server and concurrency ids unchanged.
                if (existing instanceof ConcurrencyObject) {
                    copyDataFromStored((ConcurrencyObject) data, (ConcurrencyObject) existing);
                }
                int numRows = _delegate.update(data);
                return new com.j256.ormlite.dao.Dao.CreateOrUpdateStatus(false, true, numRows);
            } catch (SQLException e) {
                throw new DaoRuntimeException(e);
            }
        }
    }

    public int update(T data) {
        synchronized (DaoLock.GLOBAL_LOCK) {
            int count;
            try {
                // A ConcurrencyObject must already be stored, and a missing row throws
                // IllegalStateException before any write. Other types go straight to the update,
                // where a missing row shows up as a count of 0 in the check below.
                if (data instanceof ConcurrencyObject) {
                    T existing = _delegate.queryForSameId(data);
                    if (existing != null) {
                        copyDataFromStored((ConcurrencyObject) data, (ConcurrencyObject) existing);
                    } else {
                        throw new IllegalStateException("Update is called when no existing data present " + data);
                    }
                }
                count = _delegate.update(data);
            } catch (SQLException e) {
                throw new DaoRuntimeException(e);
            }
            // Logs the affected count, the object and its stored copy, then throws. A count of 2
            // is rejected the same way as 0.
            if (count != 1) {
                Log.d(TAG, "Affected rows count = " + count);
                Log.d(TAG, data.toString());
                Log.d(TAG, String.valueOf(queryForSameId(data)));
                throw new DaoRuntimeException("Failed to update in DB " + data);
            }
            return count;
        }
    }

    /**
     * Changes the row's id under the lock and returns the delegate's count unchecked.
     */
    public int updateId(T data, ID newId) {
        synchronized (DaoLock.GLOBAL_LOCK) {
            try {
                return _delegate.updateId(data, newId);
            } catch (SQLException e) {
                throw new DaoRuntimeException(e);
            }
        }
    }

    /**
     * Runs outside the lock, like the query methods, so it can read while another thread is
     * writing.
     */
    public int refresh(T data) {
        try {
            return _delegate.refresh(data);
        } catch (SQLException e) {
            throw new DaoRuntimeException(e);
        }

    }

    public int delete(T data) {
        synchronized (DaoLock.GLOBAL_LOCK) {
            // Logged before the delete runs, so the message also appears when the delete fails.
            // The returned count is not checked, so deleting a missing row returns 0 without
            // throwing.
            Log.i(TAG, "Deleting '" + data + "' from DB");
            try {
                return _delegate.delete(data);
            } catch (SQLException e) {
                throw new DaoRuntimeException(e);
            }
        }
    }

    public int deleteById(ID id) {
        synchronized (DaoLock.GLOBAL_LOCK) {
            // getDataClass supplies the table's simple class name for the log line, since only the
            // id is known here.
            Log.i(TAG, "Deleting '" + getDataClass().getSimpleName() + "' " + id + " from DB");
            try {
                return _delegate.deleteById(id);
            } catch (SQLException e) {
                throw new DaoRuntimeException(e);
            }
        }
    }

    public int delete(Collection<T> datas) {
        synchronized (DaoLock.GLOBAL_LOCK) {
            Log.i(TAG, "Deleting collection of '" + getDataClass().getSimpleName() + "' from DB");
            try {
                return _delegate.delete(datas);
            } catch (SQLException e) {
                throw new DaoRuntimeException(e);
            }
        }
    }

    public int deleteIds(Collection<ID> ids) {
        synchronized (DaoLock.GLOBAL_LOCK) {
            Log.i(TAG, "Deleting collection of IDs of '" + getDataClass().getSimpleName() + "' from DB");
            try {
                return _delegate.deleteIds(ids);
            } catch (SQLException e) {
                throw new DaoRuntimeException(e);
            }
        }
    }

    /**
     * The iterator methods pass through without wrapping. The caller must close the returned
     * iterator, or use closeLastIterator.
     */
    public CloseableIterator<T> iterator() {
        return _delegate.iterator();
    }

    public CloseableIterator<T> iterator(int resultFlags) {
        return _delegate.iterator(resultFlags);
    }

    public CloseableWrappedIterable<T> getWrappedIterable() {
        return _delegate.getWrappedIterable();
    }

    public void closeLastIterator() {
        try {
            _delegate.closeLastIterator();
        } catch (SQLException e) {
            throw new DaoRuntimeException(e);
        }
    }

    public String objectToString(T data) {
        return _delegate.objectToString(data);
    }

    public boolean objectsEqual(T data1, T data2) {
        try {
            return _delegate.objectsEqual(data1, data2);
        } catch (SQLException e) {
            throw new DaoRuntimeException(e);
        }
    }

    public ID extractId(T data) {
        try {
            return _delegate.extractId(data);
        } catch (SQLException e) {
            throw new DaoRuntimeException(e);
        }
    }

    public Class<T> getDataClass() {
        return _delegate.getDataClass();
    }

    public FieldType findForeignFieldType(Class<?> clazz) {
        return _delegate.findForeignFieldType(clazz);
    }

    public boolean isUpdatable() {
        return _delegate.isUpdatable();
    }

    public boolean isTableExists() {
        try {
            return _delegate.isTableExists();
        } catch (SQLException e) {
            throw new DaoRuntimeException(e);
        }
    }

    public long countOf() {
        try {
            return _delegate.countOf();
        } catch (SQLException e) {
            throw new DaoRuntimeException(e);
        }
    }

    public long countOf(QueryBuilder<T, ID> queryBuilder) {
        try {
            // Prepares the ORMLite builder held inside the wrapper, so whatever has already been
            // set on that builder is what gets counted. A SQLException from prepare is wrapped
            // just like one from the count.
            return _delegate.countOf(queryBuilder.getDelegate().prepare());
        } catch (SQLException e) {
            throw new DaoRuntimeException(e);
        }
    }

    public <FT> ForeignCollection<FT> getEmptyForeignCollection(String fieldName) {
        try {
            return _delegate.getEmptyForeignCollection(fieldName);
        } catch (SQLException e) {
            throw new DaoRuntimeException(e);
        }
    }

    public boolean idExists(ID id) {
        try {
            return _delegate.idExists(id);
        } catch (SQLException e) {
            throw new DaoRuntimeException(e);
        }
    }

    public CloseableIterator<T> closeableIterator() {
        return _delegate.closeableIterator();
    }

    /**
     * Catches Exception because Callable.call may throw any checked exception, and this also
     * re-wraps a DaoRuntimeException thrown inside the batch. The callable runs while the lock is
     * held, and Java monitors are reentrant, so locked Dao writes it makes on the same thread do
     * not deadlock.
     */
    public <CT> CT callBatchTasks(Callable<CT> callable) {
        synchronized (DaoLock.GLOBAL_LOCK) {
            try {
                return _delegate.callBatchTasks(callable);
            } catch (Exception e) {
                throw new DaoRuntimeException(e);
            }
        }
    }

}
