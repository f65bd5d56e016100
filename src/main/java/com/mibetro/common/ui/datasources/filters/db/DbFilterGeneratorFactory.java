/*
 * Fixes the generator type of the generic filter factory to DbFilterGenerator, so implementations
 * turn a filter data holder into a database query condition.
 */
package com.mibetro.common.ui.datasources.filters.db;

import com.mibetro.common.ui.datasources.filters.FilterDataHolder;
import com.mibetro.common.ui.datasources.filters.FilterGeneratorFactory;

public interface DbFilterGeneratorFactory<DataHolder extends FilterDataHolder>
        extends FilterGeneratorFactory<DataHolder, DbFilterGenerator> {
}
