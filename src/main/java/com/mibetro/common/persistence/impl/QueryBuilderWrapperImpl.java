/*
 * Adapts an ORMLite QueryBuilder to the persistence layer's own QueryBuilder interface. Its fluent
 * methods change the one shared delegate and return this wrapper, so calls chain. The query
 * methods turn SQLException into DaoRuntimeException. The class keeps its own list of ORDER BY
 * clauses and sends the full joined list to the delegate after each ordering call. Every setting
 * stays on the delegate, so later queries through the same wrapper see it.
 */
package com.mibetro.common.persistence.impl;

import com.mibetro.common.persistence.Dao;
import com.mibetro.common.persistence.DaoRuntimeException;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class QueryBuilderWrapperImpl<T, ID> extends StatementBuilderWrapperImpl<T, ID, QueryBuilder<T, ID>>
        implements
        com.mibetro.common.persistence.QueryBuilder<T, ID> {
    /**
     * ORDER BY clauses in the order they were added. Nothing in this class removes entries, and
     * the inherited clear() leaves this list as it is.
     */
    private final List<String> _orderBys = new ArrayList<String>();

    public QueryBuilderWrapperImpl(Dao<T, ID> daoWrapper, QueryBuilder<T, ID> queryBuilder) {
        super(daoWrapper, queryBuilder);
    }

    @Override
    public long queryForCountAll() {
        // This sets count mode on the shared delegate and clears it again after counting, so
        // later queries through this builder return rows.
        setCountOf(true);
        // The finally block turns count mode off even when countOf throws, so a failed count
        // cannot leave the builder returning counts.
        try {
            return _daoWrapper.countOf(this);
        } finally {
            setCountOf(false);
        }
    }

    @Override
    public List<Integer> queryForSpecificIntColumn(String columnName) {
        // The column selection and DISTINCT stay set on the delegate after this call returns.
        // Later queries through this builder therefore also select only this column.
        _delegate.selectColumns(columnName);
        _delegate.distinct();
        try {
            // The built SQL string runs as a raw query on the underlying ORMLite DAO. Declaring
            // the single result column as INTEGER makes each row's first element an Integer, which
            // is why the cast below holds.
            GenericRawResults<Object[]> rawResults = _daoWrapper.getDelegate().queryRaw(
                    _delegate.prepareStatementString(),
                    new DataType[]{DataType.INTEGER});
            List<Object[]> rowsList = rawResults.getResults();
            // With no matching rows the list is empty, and the method returns an empty list rather
            // than null.
            List<Integer> res = new ArrayList<Integer>(rowsList.size());
            for (Object[] os : rowsList) {
                res.add((Integer)os[0]);
            }
            return res;
        } catch (SQLException e) {
            throw new DaoRuntimeException(e);
        }
    }

    @Override
    public com.mibetro.common.persistence.QueryBuilder<T, ID> orderBy(String columnName,
                                                                      boolean ascending) {
        // Each call adds a clause, and the whole list is joined again and passed on. For example,
        // orderBy("name", true) followed by orderByCaseInsensitive("title", false) sends the name
        // ascending clause, a comma, and then the title COLLATE NOCASE descending clause. The
        // column name is wrapped in backticks but is not escaped in any other way.
        _orderBys.add(String.format("`%s` %s", columnName, ascending ? " ASC" : " DESC"));
        _delegate.orderByRaw(getAllOrderBys());
        return this;
    }

    @Override
    public com.mibetro.common.persistence.QueryBuilder<T, ID> orderByCaseInsensitive(String columnName,
                                                                                     boolean ascending) {
        // COLLATE NOCASE makes the database compare the text column without case when it sorts.
        _orderBys.add(String.format("`%s` COLLATE NOCASE %s", columnName, ascending ? " ASC" : " DESC"));
        _delegate.orderByRaw(getAllOrderBys());
        return this;
    }

    /**
     * Joins the stored clauses with commas in insertion order. With no clauses it returns an empty
     * string.
     */
    private String getAllOrderBys() {
        StringBuilder sb = new StringBuilder();
        final int length = _orderBys.size();
        for (int i = 0; i < length; i++) {
            sb.append(_orderBys.get(i));
            if (i != length-1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    @Override
    public com.mibetro.common.persistence.QueryBuilder<T, ID> distinct() {
        _delegate.distinct();
        return this;
    }

    @Override
    public com.mibetro.common.persistence.QueryBuilder<T, ID> offset(Long startRow) {
        try {
            _delegate.offset(startRow);
        } catch (SQLException e) {
            throw new DaoRuntimeException(e);
        }
        return this;
    }

    @Override
    public com.mibetro.common.persistence.QueryBuilder<T, ID> setCountOf(boolean countOf) {
        _delegate.setCountOf(countOf);
        return this;
    }

    @Override
    public com.mibetro.common.persistence.QueryBuilder<T, ID> having(String having) {
        _delegate.having(having);
        return this;
    }

    @Override
    public List<T> query() {
        try {
            // Runs the statement as built so far, including any count mode, column selection,
            // ordering and WHERE set on the delegate.
            return _delegate.query();
        } catch (SQLException e) {
            throw new DaoRuntimeException(e);
        }
    }

    @Override
    public T queryForFirst() {
        try {
            return _delegate.queryForFirst();
        } catch (SQLException e) {
            throw new DaoRuntimeException(e);
        }
    }

    @Override
    public String[] queryRawFirst() {
        try {
            return _delegate.queryRawFirst();
        } catch (SQLException e) {
            throw new DaoRuntimeException(e);
        }
    }

    @Override
    public com.mibetro.common.persistence.QueryBuilder<T, ID> selectColumns(String... columnNames) {
        _delegate.selectColumns(columnNames);
        return this;
    }
}
