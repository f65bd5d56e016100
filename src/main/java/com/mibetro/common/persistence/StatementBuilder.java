/*
 * Common base of the query, update and delete builders: access to the where clause, clearing, and
 * the ORMLite builder of type DelegateT underneath.
 */
package com.mibetro.common.persistence;

public interface StatementBuilder<T, ID, DelegateT extends com.j256.ormlite.stmt.StatementBuilder<T, ID>> {
    void setWhere(Where<T, ID> where);

    Where<T,ID> where();

    Where<T,ID> andWhere();

    DelegateT getDelegate();

    void clear();
}
