/*
 * Parcelable strategy for a materials search screen that decides whether rows react to clicks,
 * what UI action follows choosing a product location, and whether the access-level filter is
 * shown.
 */
package com.mibetro.corrigonet.ui.materials;

import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.ui.wo.costs.ProductLocation;

public interface MaterialsSearchHandler extends MibetroParcelable {
    boolean isClickable();

    DelegatedUIAction<BaseActivity> handleProductLocationSelectionInTask(BaseOnlineListDataObject product, ProductLocation workerLocation, DataSourceLoadingContext dataSourceLoadingContext, boolean locationAutoSelected) throws Exception;

    boolean showAccessLevelFilter();
}
