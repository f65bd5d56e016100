/*
 * Query builder interface over the ORMLite query builder. Its configuration methods (ordering,
 * column selection, distinct, offset, having, count mode) return a QueryBuilder so calls chain.
 * Its terminal methods run the statement and return all rows, the first row, a count, one integer
 * column, or the first raw row.
 */
package com.mibetro.common.persistence;

import java.util.List;

public interface QueryBuilder<T, ID> extends StatementBuilder<T, ID, com.j256.ormlite.stmt.QueryBuilder<T, ID>> {

    List<T> query();

    QueryBuilder<T, ID> orderBy(String columnName, boolean ascending);

    QueryBuilder<T, ID> orderByCaseInsensitive(String columnName, boolean ascending);

    QueryBuilder<T, ID> selectColumns(String... columnNames);

    long queryForCountAll();

    QueryBuilder<T, ID> having(String havingClause);

    QueryBuilder<T, ID> setCountOf(boolean countOf);

    List<Integer> queryForSpecificIntColumn(String columnName);

    QueryBuilder<T, ID> distinct();

    QueryBuilder<T, ID> offset(Long offset);

    T queryForFirst();

    String[] queryRawFirst();
}
