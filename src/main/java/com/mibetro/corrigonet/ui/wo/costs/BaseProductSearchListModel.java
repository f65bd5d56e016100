/*
 * Base for product search list models. It takes a search data source and a MaterialsSearchHandler,
 * titles the list with a fixed products-list string and carries the handler through parcelling
 * after the superclass state. Choosing a product builds a ProductLocationSearchListModel from the
 * handler, the product and an access-level filter taken from the data source, then returns the
 * action that shows that list. Whether a single result is selected automatically follows the
 * handler's clickable flag. ProductListMessage is the online list message for products and records
 * a load-more flag from the response.
 */
package com.mibetro.corrigonet.ui.wo.costs;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.filters.MessageFilter;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.localization.LS;
import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.messages.SimpleOnlineListMessage;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.activities.lists.OnlineSelectionListModel;
import com.mibetro.common.ui.activities.lists.SimpleOnlineSelectionListModel;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.list.OnlineListDataHolder;
import com.mibetro.common.ui.datasources.list.SearchOnlineListDataSource;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.ui.RequestCodes;
import com.mibetro.corrigonet.ui.materials.MaterialsSearchHandler;

public abstract class BaseProductSearchListModel
        extends SimpleOnlineSelectionListModel<BaseOnlineListDataObject> {

    /**
     * Code of call back from Product search.
     */
    static final int BARCODE_REQUEST_CODE = RequestCodes.PRODUCT_SEARCH_SCAN_BARCODE;

    private MaterialsSearchHandler _handler;

    @Override
    protected void readFromParcelImpl(ParcelReader in) {
        // Superclass state first, then the handler, mirroring writeToParcelImpl; the two must keep
        // the same order.
        super.readFromParcelImpl(in);
        _handler = (MaterialsSearchHandler) in.readMibetroParcelable();
    }

    @Override
    protected void writeToParcelImpl(ParcelWriter dest) {
        super.writeToParcelImpl(dest);
        dest.writeMibetroParcelable(_handler);
    }

    protected BaseProductSearchListModel(ParcelReader in) {
        super(in);
    }

    protected BaseProductSearchListModel(OnlineSelectionListModel.UIFiltersPosition uiFiltersPosition,
                                         LS filtersScreenTitle, MaterialsSearchHandler handler,
                                         ProductSearchDataSource dataSource) {
        super(uiFiltersPosition, LS.fromResId(R.string.Products_ScrTitle_ProductsList),
                filtersScreenTitle, dataSource);
        // A null data source is rejected with IllegalArgumentException, because the access-level
        // filter and the search both depend on it.
        if (dataSource == null)
            throw new IllegalArgumentException("dataSource is null");
        _handler = handler;
    }

    protected final MessageFilter getAccessLevelFilter(
            DataSourceLoadingContext loadingContext) {
        // Casts the stored data source back to ProductSearchDataSource; the constructor's
        // parameter is of that type, so a source given there supports getAccessLevelFilter.
        return ((ProductSearchDataSource) getDataSource()).getAccessLevelFilter(loadingContext);
    }

    public MaterialsSearchHandler getHandler() {
        return _handler;
    }

    @Override
    public boolean isAutoSelectSingleItem() {
        // Automatic selection of a lone result is on exactly when the handler reports it is
        // clickable; this reads the handler, so a model needs one set.
        return _handler.isClickable();
    }

    @Override
    protected DelegatedUIAction<BaseActivity> handleClickInTask(
            BaseOnlineListDataObject product,
            DataSourceLoadingContext loadingContext, boolean autoSelected)
            throws Exception {
        // The filter is fetched from the data source for this loading context and handed to the
        // location list, so that list searches at the same access level.
        MessageFilter accessLevelFilter = getAccessLevelFilter(loadingContext);

        ProductLocationSearchListModel listModel = new ProductLocationSearchListModel(
                this._handler, product, accessLevelFilter);
        // Returns an action instead of opening the list directly; the autoSelected flag does not
        // change what is shown.
        return listModel.createShowListActivityInTask(loadingContext);
    }

    @Override
    protected final SearchOnlineListDataSource<BaseOnlineListDataObject,
            ? extends OnlineListDataHolder<BaseOnlineListDataObject>> createDataSource() {
        // Returns null; subclasses pass their data source to the superclass through the
        // constructor, and final stops them from overriding this.
        return null;
    }

    public static class ProductListMessage
            extends SimpleOnlineListMessage<BaseOnlineListDataObject> {

        private boolean _isLoadMore;

        public ProductListMessage() {
            super("sp", BaseOnlineListDataObject.class, "p");
        }

        @Override
        public void handleCustomResponseAttributes(
                XmlResponseElement responseElement) {
            super.handleCustomResponseAttributes(responseElement);
            // Sets the load-more flag from a boolean response attribute after the superclass has
            // handled its own attributes.
            _isLoadMore = responseElement.getBoolAttribute("p");
        }

        public boolean isLoadMore() {
            return _isLoadMore;
        }
    }

    /**
     * DataSource for BaseProductSearchListModel.
     */
    public interface ProductSearchDataSource<T, DataHolderT extends OnlineListDataHolder<T>>
            extends SearchOnlineListDataSource<T, DataHolderT> {

        /**
         * Generates access level filter
         * @param loadingContext - current data loading context.
         * @return filter.
         */
        MessageFilter getAccessLevelFilter(BaseContext loadingContext);
    }
}
