/*
 * Product search screen whose filters are shown before the list. It adds a scan-barcode button
 * when the server supports barcodes, and the scan result runs a background task that searches by
 * barcode and opens either a location list for the product found or a product list, depending on
 * the mode the search returns. The nested DataSource provides product-name and manufacturer
 * filters and, when the handler asks for it, a stock-location access-level filter that also limits
 * the barcode search.
 */
package com.mibetro.corrigonet.ui.wo.costs;

import android.content.Intent;
import android.widget.Button;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.filters.MessageFilter;
import com.mibetro.common.localization.LS;
import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.messages.BaseOnlineListMessage;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.activities.lists.OnlineSelectionListModel;
import com.mibetro.common.ui.asynctask.DeletegatedUIActionAsyncTask;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.filters.DataFilterImpl;
import com.mibetro.common.ui.datasources.filters.DataFilterUtils;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGenerator;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataSourceWithSimpleDataHolder;
import com.mibetro.common.ui.datasources.list.DataFiltersContainer;
import com.mibetro.common.ui.datasources.list.SimpleOnlineListDataHolder;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.jcservice.ServerVersionHelper;
import com.mibetro.corrigonet.ui.barcode.ZXingHelper;
import com.mibetro.corrigonet.ui.filters.OnlineFiltersFactory;
import com.mibetro.corrigonet.ui.filters.accesslevel.StockLocationAccessLevelDataFilter;
import com.mibetro.corrigonet.ui.materials.BarcodeSearchDataSource;
import com.mibetro.corrigonet.ui.materials.BarcodeSearchLocationsDataSource;
import com.mibetro.corrigonet.ui.materials.BarcodeSearchMessage;
import com.mibetro.corrigonet.ui.materials.BarcodeSearchProductsDataSource;
import com.mibetro.corrigonet.ui.materials.MaterialsSearchHandler;

import java.util.ArrayList;
import java.util.List;

public class ProductSearchListModel extends BaseProductSearchListModel {
    private ProductSearchListModel(ParcelReader in) {
        super(in);
    }

    public ProductSearchListModel(LS filtersScreenTitle, MaterialsSearchHandler handler) {
        // The handler decides whether the data source includes the access-level filter.
        super(UIFiltersPosition.BEFORE_LIST, filtersScreenTitle, handler, new DataSource(handler.showAccessLevelFilter()));
    }

    @Override
    protected void createAdditionalFilterButtons(List<Button> additionalButtons, BaseActivity activity) {
        super.createAdditionalFilterButtons(additionalButtons, activity);
        // The button is added only when the session's server supports barcodes; otherwise the
        // filter screen keeps just the base buttons.
        if (ServerVersionHelper.isBarcodeSupported(activity.getContext().getSession())) {
            Button barcodeButton = new Button(activity);
            barcodeButton.setText(R.string.ScanActions_Btn_ScanBarcode);
            barcodeButton.setOnClickListener(new SafeClickListener() {
                @Override
                protected void handle() {
                    // Scan mode depends on the session's permission: without scan-actions
                    // permission forScanActions is true, and with it false.
                    boolean forScanActions = !activity.getContext().getSession().hasScanActionsPermission();
                    // The scan result comes back under BARCODE_REQUEST_CODE and is handled in
                    // handleFiltersOkResult.
                    ZXingHelper.showScanBarcode(activity, BARCODE_REQUEST_CODE, forScanActions);
                }
            });
            additionalButtons.add(barcodeButton);
        }
    }

    @Override
    public boolean handleFiltersOkResult(final BaseActivity activity, final int requestCode, final Intent data) {
        boolean result;
        // Only barcode results are handled here; any other request code goes to the superclass.
        if (requestCode == BARCODE_REQUEST_CODE) {
            activity.executeTask(new DeletegatedUIActionAsyncTask() {
                private OnlineSelectionListModel<?, ?> createListModel(BarcodeSearchDataSource dataSource) {
                    MaterialsSearchHandler handler = ProductSearchListModel.this.getHandler();
                    // In LOCATIONS mode the location list is built for the product held by the
                    // barcode data holder, with no separate access-level filter; any other mode
                    // opens a barcode product list.
                    return dataSource.getDataHolder().getMode() == BarcodeSearchMessage.BarcodeSearchMode.LOCATIONS
                            ? new ProductLocationSearchListModel(handler, dataSource.getDataHolder().getProduct(), null, new BarcodeSearchLocationsDataSource(dataSource))
                            : new BarcodeProductSearchListModel(LS.fromResId(R.string.Products_ScrTitle_FindProducts), handler, new BarcodeSearchProductsDataSource(dataSource));
                }

                @Override
                protected DelegatedUIAction<BaseActivity> makeBackgroundJob(DataSourceLoadingContext loadingContext) throws Exception {
                    // Runs in the background job, so the barcode is read from the intent captured
                    // when the scan result arrived.
                    String barCode = ZXingHelper.getBarCodeFromZXingIntent(data);

                    // Built from the current access-level filter state; it is null when that
                    // filter is hidden.
                    MessageFilter accessLevelFilter = ProductSearchListModel.this.getAccessLevelFilter(loadingContext);
                    BarcodeSearchDataSource dataSource = new BarcodeSearchDataSource(barCode, accessLevelFilter);
                    // The search is loaded before the model is picked, because the mode and
                    // product are read from its data holder.
                    loadingContext.loadDataSource(dataSource, false);

                    final OnlineSelectionListModel<?, ?> model = createListModel(dataSource);
                    // The returned action shows the chosen list once the background job ends.
                    return model.createShowListActivityInTask(loadingContext);
                }
            });
            // Returning true marks the scan result as handled even though the search runs later in
            // the task.
            result = true;
        } else {
            result = super.handleFiltersOkResult(activity, requestCode, data);
        }
        return result;
    }

    static class DataSource extends BaseOnlineListDataSourceWithSimpleDataHolder<BaseOnlineListDataObject, BaseOnlineListMessage<BaseOnlineListDataObject>> implements ProductSearchDataSource<BaseOnlineListDataObject, SimpleOnlineListDataHolder<BaseOnlineListDataObject>> {
        /**
         * Written to the parcel, unlike _filterByAccessLevel, which createUiFilters creates again.
         */
        private final boolean _showAccessLevelFilter;
        /**
         * Set only when _showAccessLevelFilter is true; it stays null otherwise.
         */
        private StockLocationAccessLevelDataFilter _filterByAccessLevel;

        DataSource(boolean showAccessLevelFilter) {
            _showAccessLevelFilter = showAccessLevelFilter;
        }

        private DataSource(ParcelReader in) {
            super(in);
            _showAccessLevelFilter = in.readBool();
        }

        @Override
        public MessageFilter getAccessLevelFilter(BaseContext context) {
            // With the filter hidden this returns null whatever the context; with it shown, the
            // filter's current selection is turned into a message filter.
            return _showAccessLevelFilter ? DataFilterUtils.createMessageFilter(context, _filterByAccessLevel) : null;
        }

        @Override
        protected DataFiltersContainer<OnlineFilterGenerator> createUiFilters() {
            List<DataFilterImpl<?, OnlineFilterGenerator>> filters = new ArrayList<DataFilterImpl<?, OnlineFilterGenerator>>();
            // Product name and manufacturer filters send their text in the "n" and "m" attributes.
            filters.add(OnlineFiltersFactory.createNameFilter(LS.fromResId(R.string.Filter_Title_Product), "n"));
            filters.add(OnlineFiltersFactory.createNameFilter(LS.fromResId(R.string.Filter_Title_Manufacturer), "m"));
            if (_showAccessLevelFilter) {
                _filterByAccessLevel = OnlineFiltersFactory.createStockLocationAccessLevelFilter();
                filters.add(_filterByAccessLevel);
            }
            return new DataFiltersContainer<OnlineFilterGenerator>(filters);
        }


        @Override
        protected BaseOnlineListMessage<BaseOnlineListDataObject> createMessage() {
            return new ProductListMessage();
        }

        @Override
        protected void writeToParcelBeforeFilter(ParcelWriter dest) {
            super.writeToParcelBeforeFilter(dest);
            dest.writeBool(_showAccessLevelFilter);
        }
    }
}
