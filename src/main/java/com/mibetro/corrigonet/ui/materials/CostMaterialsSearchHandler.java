/*
 * Search handler for picking a material for costs: rows can be clicked, the access-level filter is
 * hidden, and the chosen product and location go back to the calling screen. It holds no state, so
 * its parcel constructor and writeToParcel read and write nothing.
 */
package com.mibetro.corrigonet.ui.materials;

import android.content.Intent;

import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.ui.wo.costs.ProductLocation;

public class CostMaterialsSearchHandler implements MaterialsSearchHandler {

    public CostMaterialsSearchHandler() {
    }

    public CostMaterialsSearchHandler(ParcelReader in) {
    }

    public void writeToParcel(ParcelWriter dest) {
    }

    @Override
    public DelegatedUIAction<BaseActivity> handleProductLocationSelectionInTask(final BaseOnlineListDataObject product, final ProductLocation productLocation, DataSourceLoadingContext dataSourceLoadingContext, final boolean locationAutoSelected) throws Exception {
        // The action does nothing until showUI runs; then it puts the product, the location and
        // the auto-selection flag into a result Intent under "product", "location" and
        // "location_autoselected", and finishes the parent with OK.
        return new DelegatedUIAction<BaseActivity>() {
            @Override
            public void showUI(BaseActivity parent) {
                Intent i = new Intent();
                IntentHelper.putExtra(i, "product", product);
                IntentHelper.putExtra(i, "location", productLocation);
                i.putExtra("location_autoselected", locationAutoSelected);
                parent.finishWithOK(i);
            }
        };
    }

    public boolean isClickable() {
        return true;
    }

    public boolean showAccessLevelFilter() {
        return false;
    }
}
