/*
 * Identifies a stored object by an int plus a flag saying whether the int is a client-generated
 * local id or a server id, so the same number in the two spaces stays distinct. Equality and
 * hashing use both parts, and addToWhere turns the id into an equality condition on the matching
 * ConcurrencyObject column.
 */
package com.mibetro.common.storage;

import com.mibetro.common.persistence.StatementBuilder;
import com.mibetro.common.persistence.Where;

import java.io.Serializable;

/**
 * Identifier of object used in storage - either offline local ID or server ID.
 */
public class StorageId implements Serializable {
    private static final long serialVersionUID = 3146147268003008938L;
    private int _id;
    private boolean _isLocalId;

    public StorageId(int id, boolean localId) {
        super();
        _id = id;
        _isLocalId = localId;
    }

    public static StorageId fromServerId(int id) {
        return new StorageId(id, false);
    }

    public static StorageId fromLocalId(int id) {
        return new StorageId(id, true);
    }

    public int getId() {
        return _id;
    }

    /**
     * @return <code>true</code> if this is identifier of offline object, generated on client side
     */
    public boolean isLocalId() {
        return _isLocalId;
    }

    /**
     * @return <code>true</code> if this is identifier of object stored on the server
     */
    public boolean isServerId() {
        return !_isLocalId;
    }

    /**
     * Picks the column from the flag: a local id is matched against LOCAL_ID_FIELD, a server id
     * against SERVER_ID_FIELD, each compared with _id.
     */
    public void addToWhere(Where where) {
        where.eq(_isLocalId ? ConcurrencyObject.LOCAL_ID_FIELD : ConcurrencyObject.SERVER_ID_FIELD,
                _id);
    }

    public void addToStatementBuilder(StatementBuilder builder) {
        addToWhere(builder.andWhere());
    }

    @Override
    public int hashCode() {
        // Local ids hash to the negated value so they seldom collide with server ids: local 5
        // gives -5 and server 5 gives 5; id 0 hashes to 0 either way, and equals still tells the
        // two apart.
        final int sign = _isLocalId ? -1 : 1;
        return sign * _id;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof StorageId)) {
            return false;
        }
        StorageId other = (StorageId) obj;
        if ((_id != other._id) || (_isLocalId != other._isLocalId)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "StorageId{" +
                "_id=" + _id +
                ", _isLocalId=" + _isLocalId +
                '}';
    }
}
