/*
 * Exposes only the product entries of a barcode search result and serves as the product search
 * source for BaseProductSearchListModel, passing on the wrapped search's access-level filter.
 */
package com.mibetro.corrigonet.ui.materials;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.filters.MessageFilter;
import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.datasources.list.OnlineListDataHolder;
import com.mibetro.common.ui.datasources.list.TransformListDataSource;
import com.mibetro.corrigonet.ui.wo.costs.BaseProductSearchListModel;

import java.util.ArrayList;
import java.util.List;

public class BarcodeSearchProductsDataSource extends TransformListDataSource<BaseOnlineListDataObject, BaseOnlineListDataObject, BarcodeSearchDataSource> implements BaseProductSearchListModel.ProductSearchDataSource<BaseOnlineListDataObject, OnlineListDataHolder<BaseOnlineListDataObject>> {
    private BarcodeSearchProductsDataSource(ParcelReader in) {
        super(in);
    }


    public BarcodeSearchProductsDataSource(BarcodeSearchDataSource innerDataSource) {
        super(innerDataSource);
    }

    @Override
    public List<BaseOnlineListDataObject> transform(List<BaseOnlineListDataObject> sourceList) {
        List<BaseOnlineListDataObject> products = new ArrayList<BaseOnlineListDataObject>();
        // Copies the whole source list only in PRODUCTS mode; in LOCATIONS mode, or before any
        // response sets a mode, the result is empty, so this list and the locations list are never
        // both filled.
        if (getInnerDataSource().getDataHolder().getMode() == BarcodeSearchMessage.BarcodeSearchMode.PRODUCTS) {
            products.addAll(sourceList);
        }
        return products;
    }

    @Override
    public MessageFilter getAccessLevelFilter(BaseContext context) {
        return getInnerDataSource().getAccessLevelFilter();
    }
}
