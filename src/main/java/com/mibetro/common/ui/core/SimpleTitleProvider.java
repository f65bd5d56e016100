/*
 * Lets a subclass supply only a single LS title, which each getScreenTitle overload wraps in a
 * CompositeTitle while ignoring the MibetroContext. Both overloads are final, so subclasses shape
 * titles only through the two abstract methods.
 */
package com.mibetro.common.ui.core;

import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.datasources.IDataHolder;
import com.mibetro.corrigonet.MibetroContext;

public abstract class SimpleTitleProvider<DataHolderT extends IDataHolder> implements TitleProvider<DataHolderT> {

    @Override
    public final CompositeTitle getScreenTitle(MibetroContext context) {
        return new CompositeTitle(getSimpleScreenTitle());
    }

    protected abstract LS getSimpleScreenTitle();

    protected abstract LS getSimpleScreenTitle(DataHolderT dataSource);

    @Override
    public final CompositeTitle getScreenTitle(MibetroContext context, DataHolderT dataHolder) {
        return new CompositeTitle(getSimpleScreenTitle(dataHolder));
    }
}
