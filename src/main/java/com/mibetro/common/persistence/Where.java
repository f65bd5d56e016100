/*
 * Fluent where-clause interface over the ORMLite Where. Each condition method (comparison, null
 * test, range, like, in, not in, exists) returns a Where so conditions chain. The no-argument and,
 * or and not join the condition that follows, while the overloads taking Where arguments combine
 * clauses already built. A finished clause can be run as a query, iterated, or prepared into a
 * PreparedQuery, and getDelegate exposes the ORMLite Where.
 */
package com.mibetro.common.persistence;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.stmt.PreparedQuery;

import java.util.List;

public interface Where<T, ID> {
    Where<T, ID> in(String columnName, Iterable<?> objects);

    com.j256.ormlite.stmt.Where<T, ID> getDelegate();

    PreparedQuery<T> prepare();

    Where<T, ID> gt(String columnName, Object value);

    Where<T, ID> and();

    /**
     * first and second are required parameters and others is optional, so combining with this
     * overload always takes at least two clauses.
     */
    Where<T, ID> and(Where<T, ID> first, Where<T, ID> second, Where<T, ID>... others);

    Where<T, ID> or();

    Where<T, ID> or(Where<T, ID> first, Where<T, ID> second, Where<T, ID>... others);

    Where<T, ID> eq(String columnName, Object value);

    Where<T, ID> idEq(ID id);

    Where<T, ID> ne(String columnName, Object value);

    Where<T, ID> not();

    Where<T, ID> in(String columnName, Object... objects);

    Where<T, ID> notIn(String columnName, Object...  objects);

    Where<T, ID> notIn(String columnName, Iterable<?> objects);

    Where<T, ID> isNull(String columnName);

    Where<T, ID> isNotNull(String columnName);

    Where<T, ID> between(String columnName, Object low, Object high);

    Where<T, ID> le(String columnName, Object value);

    Where<T, ID> lt(String columnName, Object value);

    Where<T, ID> ge(String columnName, Object value);

    List<T> query();

    /**
     * The subquery is a wrapper QueryBuilder of any entity type, so conditions can test rows of
     * other tables.
     */
    Where<T, ID> exists(QueryBuilder<?, ?> subQuery);

    Where<T, ID> not(Where<T, ID> operand);

    Where<T, ID> like(String columnName, Object value);

    Where<T, ID> in(String columnName, QueryBuilder<?, ?> subQuery);

    Where<T, ID> notIn(String columnName, QueryBuilder<?, ?> subQuery);

    Where<T, ID> clear();

    @Override
    String toString();

    /**
     * The returned CloseableIterator has to be closed by the caller to release the database
     * resources it holds.
     */
    CloseableIterator<T> iterator();
}
