/*
 * Builds database filters that restrict a query to rows whose configured field equals the id of
 * the holder's current selection.
 */
package com.mibetro.common.ui.datasources.filters.db;

import com.mibetro.common.persistence.QueryBuilder;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.datasources.filters.data.ObjectWithIdDataHolder;

public class DbFilterByParentIdGeneratorFactory<DataHolderT extends ObjectWithIdDataHolder<?>>
        extends SingleFieldDbFilterGeneratorFactory<DataHolderT> {

    public DbFilterByParentIdGeneratorFactory(ParcelReader in) {
        super(in);
    }

    public DbFilterByParentIdGeneratorFactory(final String dbFieldName) {
        super(dbFieldName);
    }

    /**
     * The generator reads the selection when addToWhere runs, not when it is created, so later
     * changes to the holder take effect; each call chains an equality condition after andWhere.
     */
    @Override
    protected DbFilterGenerator getFilterGenerator(final String dbFieldName, final DataHolderT dataHolder) {
        return new DbFilterGenerator() {
            @Override
            public void addToWhere(final QueryBuilder<?, ?> queryBuilder) {
                queryBuilder.andWhere().eq(dbFieldName, dataHolder.getCurrentSelection().getId());
            }
        };
    }
}
