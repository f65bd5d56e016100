/*
 * Adapts an ORMLite Where to the persistence layer's Where interface. Each condition or joining
 * method passes its arguments to the wrapped ORMLite Where and returns this wrapper, so calls
 * chain in the order the clause is written. Nested wrappers given as arguments are unwrapped with
 * getDelegate before they are passed on. A checked SQLException from the delegate is rethrown as a
 * plain RuntimeException, not as DaoRuntimeException.
 */
package com.mibetro.common.persistence.impl;

import com.mibetro.common.persistence.Where;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;
import java.util.List;

public class WhereWrapperImpl<T, ID> implements com.mibetro.common.persistence.Where<T, ID> {
    /**
     * The ORMLite Where that receives every call. Query builder wrappers hand it out through
     * where().
     */
    private final com.j256.ormlite.stmt.Where<T, ID> _delegate;

    public WhereWrapperImpl(com.j256.ormlite.stmt.Where<T, ID> delegate) {
        _delegate = delegate;
    }

    @Override
    public com.j256.ormlite.stmt.Where<T, ID> getDelegate() {
        return _delegate;
    }

    @Override
    public Where<T, ID> and() {
        // Appends an AND between the previous condition and the next one.
        // StatementBuilderWrapperImpl.andWhere relies on this to extend an existing WHERE.
        _delegate.and();
        return this;
    }

    @Override
    public Where<T, ID> and(com.mibetro.common.persistence.Where<T, ID> first,
                            com.mibetro.common.persistence.Where<T, ID> second,
                            com.mibetro.common.persistence.Where<T, ID>... others) {
        // Each extra wrapper is unwrapped into its ORMLite Where. A generic array cannot be
        // created directly, so a raw array is used and the warning is suppressed. With no extra
        // arguments the array is empty, and only first and second are combined.
        @SuppressWarnings("unchecked")
        com.j256.ormlite.stmt.Where<T, ID>[] othersDelegate = new com.j256.ormlite.stmt.Where[others.length];
        for (int i = 0; i < others.length; i++) {
            othersDelegate[i] = others[i].getDelegate();
        }
        // The first two conditions and the unwrapped extras are joined with AND in the given
        // order.
        _delegate.and(first.getDelegate(), second.getDelegate(), othersDelegate);
        return this;
    }

    @Override
    public Where<T, ID> or() {
        // Appends an OR between the previous condition and the next one.
        _delegate.or();
        return this;
    }

    @Override
    public Where<T, ID> or(com.mibetro.common.persistence.Where<T, ID> left,
                           com.mibetro.common.persistence.Where<T, ID> right,
                           com.mibetro.common.persistence.Where<T, ID>... others) {
        // These are unwrapped the same way as in the AND form, so an empty varargs call joins only
        // left and right.
        @SuppressWarnings("unchecked")
        com.j256.ormlite.stmt.Where<T, ID>[] othersDelegate = new com.j256.ormlite.stmt.Where[others.length];
        for (int i = 0; i < others.length; i++) {
            othersDelegate[i] = others[i].getDelegate();
        }
        _delegate.or(left.getDelegate(), right.getDelegate(), othersDelegate);
        return this;
    }

    @Override
    public com.mibetro.common.persistence.Where<T, ID> between(String columnName, Object low, Object high) {
        try {
            // Both bounds are passed on unchanged, and the database's BETWEEN is inclusive at both
            // ends.
            _delegate.between(columnName, low, high);
            return this;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public com.mibetro.common.persistence.Where<T, ID> eq(String columnName, Object value) {
        try {
            // The column name is checked by ORMLite. A failure, such as an unknown column, reaches
            // the caller as a RuntimeException.
            _delegate.eq(columnName, value);
            return this;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public com.mibetro.common.persistence.Where<T, ID> ge(String columnName, Object value) {
        try {
            _delegate.ge(columnName, value);
            return this;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public com.mibetro.common.persistence.Where<T, ID> gt(String columnName, Object value) {
        try {
            _delegate.gt(columnName, value);
            return this;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public com.mibetro.common.persistence.Where<T, ID> in(String columnName, Iterable<?> objects) {
        try {
            // Each element of the iterable becomes one value in the IN list.
            _delegate.in(columnName, objects);
            return this;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public com.mibetro.common.persistence.Where<T, ID> in(String columnName,
                                                          com.mibetro.common.persistence.QueryBuilder<?, ?> subQueryBuilder) {
        try {
            // The subquery is the ORMLite QueryBuilder inside the wrapper, so its own columns,
            // WHERE and ordering are built into the IN clause.
            _delegate.in(columnName, subQueryBuilder.getDelegate());
            return this;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public com.mibetro.common.persistence.Where<T, ID> notIn(String columnName, Iterable<?> objects) {
        try {
            _delegate.notIn(columnName, objects);
            return this;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public com.mibetro.common.persistence.Where<T, ID> in(String columnName, Object... objects) {
        try {
            // The varargs form passes the array as the list of values, just as the Iterable
            // overload does.
            _delegate.in(columnName, objects);
            return this;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public com.mibetro.common.persistence.Where<T, ID> notIn(String columnName, Object... objects) {
        try {
            _delegate.notIn(columnName, objects);
            return this;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public com.mibetro.common.persistence.Where<T, ID> notIn(String columnName,
                                                             com.mibetro.common.persistence.QueryBuilder<?, ?> subQueryBuilder) {
        try {
            // Like the IN subquery form, this uses the wrapped builder's full ORMLite statement as
            // the subquery.
            _delegate.notIn(columnName, subQueryBuilder.getDelegate());
            return this;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public com.mibetro.common.persistence.Where<T, ID> exists(com.mibetro.common.persistence.QueryBuilder<?, ?> subQueryBuilder) {
        // No try block is needed here because this ORMLite call declares no SQLException.
        _delegate.exists(subQueryBuilder.getDelegate());
        return this;
    }

    @Override
    public com.mibetro.common.persistence.Where<T, ID> isNull(String columnName) {
        try {
            // This adds an IS NULL test for the column, because an equality comparison with a null
            // value does not match NULL columns.
            _delegate.isNull(columnName);
            return this;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public com.mibetro.common.persistence.Where<T, ID> isNotNull(String columnName) {
        try {
            _delegate.isNotNull(columnName);
            return this;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public com.mibetro.common.persistence.Where<T, ID> le(String columnName, Object value) {
        try {
            _delegate.le(columnName, value);
            return this;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public com.mibetro.common.persistence.Where<T, ID> lt(String columnName, Object value) {
        try {
            _delegate.lt(columnName, value);
            return this;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public com.mibetro.common.persistence.Where<T, ID> like(String columnName, Object value) {
        try {
            _delegate.like(columnName, value);
            return this;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public com.mibetro.common.persistence.Where<T, ID> ne(String columnName, Object value) {
        try {
            _delegate.ne(columnName, value);
            return this;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public com.mibetro.common.persistence.Where<T, ID> not() {
        // Negates the condition that is added next.
        _delegate.not();
        return this;
    }

    @Override
    public com.mibetro.common.persistence.Where<T, ID> not(com.mibetro.common.persistence.Where<T, ID> comparison) {
        // Wraps a condition already built on a Where in NOT.
        _delegate.not(comparison.getDelegate());
        return this;
    }

    @Override
    public com.mibetro.common.persistence.Where<T, ID> idEq(ID id) {
        try {
            // Compares the entity's id column with the given value, so the caller does not need to
            // know the column's name.
            _delegate.idEq(id);
            return this;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<T> query() {
        try {
            // Runs the whole statement that owns this WHERE and returns the matching entities.
            return _delegate.query();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public PreparedQuery<T> prepare() {
        return null;
    }

    @Override
    public CloseableIterator<T> iterator() {
        try {
            // The iterator returned by ORMLite holds an open database cursor, so the caller must
            // close it when done.
            return _delegate.iterator();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public com.mibetro.common.persistence.Where<T, ID> clear() {
        // Removes the conditions collected so far from the ORMLite Where, and this wrapper stays
        // usable for new ones.
        _delegate.clear();
        return this;
    }

    @Override
    public String toString() {
        // Delegates to ORMLite's text form of the WHERE, which is useful in log messages.
        return _delegate.toString();
    }
}
