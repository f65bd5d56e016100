/*
 * A product search list model whose filters are shown inline; the handler, data source, list title
 * and parcelling all come from BaseProductSearchListModel.
 */
package com.mibetro.corrigonet.ui.wo.costs;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.activities.lists.OnlineSelectionListModel;
import com.mibetro.corrigonet.ui.materials.MaterialsSearchHandler;

public class BarcodeProductSearchListModel extends BaseProductSearchListModel {

    private BarcodeProductSearchListModel(ParcelReader in) {
        super(in);
    }

    public BarcodeProductSearchListModel(LS filtersScreenTitle,
                                  MaterialsSearchHandler handler,
                                  BaseProductSearchListModel.ProductSearchDataSource dataSource) {
        // Fixes the filters position to INLINE; the caller chooses the filters screen title, the
        // handler and the data source.
        super(OnlineSelectionListModel.UIFiltersPosition.INLINE, filtersScreenTitle, handler, dataSource);
    }
}
