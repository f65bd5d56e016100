/*
 * Two ways to get a screen title: from the context alone, or also from a data holder.
 */
package com.mibetro.common.ui.core;

import com.mibetro.common.ui.datasources.IDataHolder;
import com.mibetro.corrigonet.MibetroContext;

/**
 * Strategy to return screen title
 */
public interface TitleProvider<DataHolderT extends IDataHolder> {

    CompositeTitle getScreenTitle(MibetroContext context);

    CompositeTitle getScreenTitle(MibetroContext context, DataHolderT dataSource);
}
