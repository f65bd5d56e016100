/*
 * Stateless search handler for browsing only: rows are not clickable, the access-level filter is
 * shown, and selecting a location yields no UI action.
 */
package com.mibetro.corrigonet.ui.materials;

import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.ui.wo.costs.ProductLocation;

public class DefaultMaterialsSearchHandler implements MaterialsSearchHandler {
    public DefaultMaterialsSearchHandler() {
    }

    public DefaultMaterialsSearchHandler(ParcelReader in) {
    }

    public void writeToParcel(ParcelWriter dest) {
    }

    public boolean isClickable() {
        return false;
    }

    @Override
    public DelegatedUIAction<BaseActivity> handleProductLocationSelectionInTask(BaseOnlineListDataObject product, ProductLocation productLocation, DataSourceLoadingContext dataSourceLoadingContext, boolean locationAutoSelected) throws Exception {
        return null;
    }

    public boolean showAccessLevelFilter() {
        return true;
    }
}
