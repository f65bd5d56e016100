/*
 * Contract for one filter condition that adds itself to a query builder's where clause.
 */
package com.mibetro.common.ui.datasources.filters.db;

import com.mibetro.common.persistence.QueryBuilder;

public interface DbFilterGenerator {
    void addToWhere(QueryBuilder<?, ?> queryBuilder);
}
