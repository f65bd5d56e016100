/*
 * Exposes only the location entries of a barcode search result as ProductLocation objects, taking
 * the mode from the wrapped BarcodeSearchDataSource.
 */
package com.mibetro.corrigonet.ui.materials;

import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.datasources.list.TransformListDataSource;
import com.mibetro.corrigonet.ui.wo.costs.ProductLocation;

import java.util.ArrayList;
import java.util.List;

public class BarcodeSearchLocationsDataSource extends TransformListDataSource<BaseOnlineListDataObject, ProductLocation, BarcodeSearchDataSource> {
    private BarcodeSearchLocationsDataSource(ParcelReader in) {
        super(in);
    }

    public BarcodeSearchLocationsDataSource(BarcodeSearchDataSource innerDataSource) {
        super(innerDataSource);
    }

    @Override
    public List<ProductLocation> transform(List<BaseOnlineListDataObject> sourceList) {
        List<ProductLocation> locations = new ArrayList<ProductLocation>();
        // Any mode other than LOCATIONS, including null before a response arrives, gives an empty
        // list; in LOCATIONS mode the message parses its entries as ProductLocation, so each cast
        // holds.
        if (getInnerDataSource().getDataHolder().getMode() == BarcodeSearchMessage.BarcodeSearchMode.LOCATIONS) {
            for (BaseOnlineListDataObject object : sourceList) {
                locations.add((ProductLocation) object);
            }
        }
        return locations;
    }
}
