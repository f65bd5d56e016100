/*
 * Marks filter generator factories whose generators are online ones, by fixing
 * FilterGeneratorFactory's generator type to OnlineFilterGenerator.
 */
package com.mibetro.common.ui.datasources.filters.online;

import com.mibetro.common.ui.datasources.filters.FilterDataHolder;
import com.mibetro.common.ui.datasources.filters.FilterGeneratorFactory;

public interface OnlineFilterGeneratorFactory<DataHolder extends FilterDataHolder>
        extends FilterGeneratorFactory<DataHolder, OnlineFilterGenerator>
{
}
