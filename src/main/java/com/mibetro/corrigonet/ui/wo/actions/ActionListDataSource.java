/*
 * Supplies the action rows for ActionListActivity, built only from the loaded work order's status.
 */
package com.mibetro.corrigonet.ui.wo.actions;

import android.content.Intent;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.list.NonParcelableListWithWODataSource;
import com.mibetro.corrigonet.action.Action;
import com.mibetro.corrigonet.ui.wo.WODataHolder;
import com.mibetro.corrigonet.ui.wo.actions.actions.ActionManager;

import java.util.List;

public class ActionListDataSource extends NonParcelableListWithWODataSource<Action> {
    public ActionListDataSource(ParcelReader in) {
        super(in);
    }

    public ActionListDataSource(Intent intent) {
        super(intent);
    }

    protected List<Action> loadDataListImpl(boolean forceRefresh, DataSourceLoadingContext loadingContext, WODataHolder holderWithWO) throws Exception {
        // forceRefresh is not used; ActionManager gets the loading context and the order's status.
        return ActionManager.getActions(loadingContext, holderWithWO.getWorkOrder().getStatus());
    }
}
