/*
 * Base for database filter factories tied to one column name, which it stores and parcels; the
 * public getFilterGenerator ignores the context and hands the field name and holder to the
 * subclass method.
 */
package com.mibetro.common.ui.datasources.filters.db;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.filters.FilterDataHolder;

public abstract class SingleFieldDbFilterGeneratorFactory<DataHolder extends FilterDataHolder>
        implements DbFilterGeneratorFactory<DataHolder> {

    private String _dbFieldName;

    /**
     * Reads only the field name, the one value writeToParcel writes; subclasses restore through
     * this constructor.
     */
    public SingleFieldDbFilterGeneratorFactory(ParcelReader in) {
        _dbFieldName = in.readString();
    }

    protected SingleFieldDbFilterGeneratorFactory(final String dbFieldName) {
        _dbFieldName = dbFieldName;
    }

    @Override
    public DbFilterGenerator getFilterGenerator(final BaseContext context, final DataHolder dataHolder) {
        return getFilterGenerator(_dbFieldName, dataHolder);
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        dest.writeString(_dbFieldName);
    }

    /**
     * Subclasses build the condition from the stored field name and the holder.
     */
    protected abstract DbFilterGenerator getFilterGenerator(final String dbFieldName, final DataHolder dataHolder);
}
