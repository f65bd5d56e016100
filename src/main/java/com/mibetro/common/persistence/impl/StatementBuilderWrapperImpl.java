/*
 * Holds the state shared by the query, update and delete wrappers: the owning DAO wrapper, the
 * ORMLite builder they delegate to, and the WHERE wrapper currently in use. where() and setWhere()
 * record that WHERE, andWhere() extends it, and clear() resets the builder and the record
 * together.
 */
package com.mibetro.common.persistence.impl;

import com.mibetro.common.persistence.Dao;
import com.mibetro.common.persistence.Where;
import com.j256.ormlite.stmt.StatementBuilder;

public abstract class StatementBuilderWrapperImpl<T, ID, DelegateT extends StatementBuilder<T, ID>> implements
        com.mibetro.common.persistence.StatementBuilder<T, ID, DelegateT> {
    /**
     * Taken from the runtime subclass, so a delete builder logs under "DeleteBuilderWrapperImpl".
     */
    protected final String TAG = getClass().getSimpleName();
    /**
     * The most recent WHERE wrapper. It is null until where() or setWhere() is called, and again
     * after clear().
     */
    private Where<T, ID> _currentWhere = null;
    protected final Dao<T, ID> _daoWrapper;
    protected final DelegateT _delegate;

    protected StatementBuilderWrapperImpl(Dao<T, ID> daoWrapper, DelegateT delegate) {
        _daoWrapper = daoWrapper;
        _delegate = delegate;
    }

    @Override
    public DelegateT getDelegate() {
        return _delegate;
    }

    @Override
    public Where<T, ID> where() {
        // Each call wraps a fresh Where obtained from the delegate and replaces the remembered
        // one.
        _currentWhere = new WhereWrapperImpl<T, ID>(_delegate.where());
        return _currentWhere;
    }

    @Override
    public Where<T, ID> andWhere() {
        // If a WHERE already exists, an AND is appended and the same wrapper is returned, ready
        // for the next condition. Otherwise a new WHERE is started with no AND before it.
        return _currentWhere != null ? _currentWhere.and() : where();
    }

    @Override
    public void setWhere(Where<T, ID> where) {
        // The underlying ORMLite WHERE is passed on and the wrapper is remembered, so a later
        // andWhere extends this one.
        _delegate.setWhere(where.getDelegate());
        _currentWhere = where;
    }

    @Override
    public void clear() {
        // Both the ORMLite builder and the remembered wrapper are reset, so a following andWhere
        // starts a new WHERE instead of joining the old one.
        _delegate.clear();
        _currentWhere = null;
    }
}
