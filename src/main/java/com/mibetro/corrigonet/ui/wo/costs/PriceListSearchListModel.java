/*
 * Shows a searchable, paginated server list of price-list entries for one work order and opens the
 * service-fee screen for the entry the user picks. The model builds a DataSource that first looks
 * up the work order's server id from local storage and then sends a search message carrying that
 * id. The response's extra attributes, a show-all flag and a specialty id, are read into the
 * message and then applied to the price-list-type filter, which can be disabled and forced to its
 * specialty-only value. Both the model and its data source write the work-order storage id into
 * the parcel so they can be rebuilt.
 */
package com.mibetro.corrigonet.ui.wo.costs;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.localization.LS;
import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.messages.SimpleOnlineListMessage;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.storage.StorageId;
import com.mibetro.common.ui.activities.lists.OnlineSelectionListModel;
import com.mibetro.common.ui.activities.lists.SimpleOnlineSelectionListModel;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.controls.FieldFactory;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MibetroActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.filters.DataFilterImpl;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGenerator;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataSourceWithSimpleDataHolder;
import com.mibetro.common.ui.datasources.list.DataFiltersContainer;
import com.mibetro.common.ui.datasources.list.OnlineListDataHolder;
import com.mibetro.common.ui.datasources.list.SearchOnlineListDataSource;
import com.mibetro.common.ui.datasources.list.SimpleOnlineListDataHolder;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.filters.KnownFiltersFactory;
import com.mibetro.corrigonet.ui.filters.OnlineFiltersFactory;
import com.mibetro.corrigonet.ui.filters.pricelisttype.PriceListTypeDataFilter;
import com.mibetro.corrigonet.wo.CostCategory;
import com.mibetro.corrigonet.wo.WorkOrder;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

public class PriceListSearchListModel extends SimpleOnlineSelectionListModel<PriceListSearchListModel.PriceListItem> {
    /**
     * Intent extra key under which the clicked PriceListItem is passed to WOServiceFeeActivity.
     */
    public static final String INTENT_PRICE_LIST_ITEM = "priceListItem";

    /**
     * Local storage id of the work order; it is handed to the data source, written to the parcel
     * and put on the fee-screen intent.
     */
    private final StorageId _woId;

    public PriceListSearchListModel(final StorageId woId) {
        super(OnlineSelectionListModel.UIFiltersPosition.INLINE, LS.fromResId(R.string.WoCosts_ScrTitle_PriceList));
        _woId = woId;
    }

    /**
     * Parcel constructor: it reads the superclass state first and then the storage id, the same
     * order writeToParcelImpl uses to write them.
     */
    private PriceListSearchListModel(ParcelReader in) {
        super(in);
        _woId = (StorageId) in.readSerializable();
    }

    protected void writeToParcelImpl(final ParcelWriter dest) {
        super.writeToParcelImpl(dest);
        dest.writeSerializable(_woId);
    }

    @Override
    protected SearchOnlineListDataSource<PriceListItem, ? extends OnlineListDataHolder<PriceListItem>> createDataSource() {
        return new DataSource(_woId);
    }

    public View createItemView(final Context context, final LayoutInflater layoutInflater) {
        return FieldFactory.getLabelAccentedField(context);
    }

    /**
     * The label shows the item's name and the value shows the displayable name from the base list
     * object, with an arrow marking the row as clickable.
     */
    public void fillItemView(final View reusableView, final PriceListItem record, final MibetroActivity activity) {
        final DefaultFieldLayout view = (DefaultFieldLayout) reusableView;
        view.setLabel(record.getName());
        view.setValue(record.getDisplayableName());
        view.setArrow(true);
    }

    /**
     * Returns a deferred action instead of starting the activity here; showUI later receives the
     * parent activity and opens the fee screen with both the work-order id and the clicked record.
     */
    @Override
    protected DelegatedUIAction<BaseActivity> handleClickInTask(final PriceListItem record, DataSourceLoadingContext dataSourceLoadingContext, final boolean autoSelected) throws Exception {
        return new DelegatedUIAction<BaseActivity>() {

            public void showUI(BaseActivity parent) {
                final Intent i = new Intent(parent, WOServiceFeeActivity.class);
                IntentHelper.putWoId(i, _woId);
                IntentHelper.putExtra(i, INTENT_PRICE_LIST_ITEM, record);
                parent.startActivity(i);
            }
        };
    }

    @Override
    public boolean isRefreshMenuItem() {
        return true;
    }

    /**
     * Search request of type "ps" whose list elements are "i"; it adds the work order's server id
     * as the "xw" attribute. After the response, handleCustomResponseAttributes stores the
     * show-all flag and specialty id, which DataSource.onHandleResponse reads.
     */
    static class PriceListSearchMessage extends SimpleOnlineListMessage<PriceListItem> {
        private final int _woServerId;
        private boolean _showAllAvailable;
        private int _specialtyId;

        protected PriceListSearchMessage(int woServerId) {
            super("ps", PriceListItem.class, "i");
            _woServerId = woServerId;
        }

        public void fillRequest(final XmlRequest request) {
            super.fillRequest(request);
            request.attribute("xw", _woServerId);
        }

        @Override
        public void handleCustomResponseAttributes(XmlResponseElement response) {
            super.handleCustomResponseAttributes(response);
            _showAllAvailable = response.getBoolAttribute("a");
            _specialtyId = response.getIntAttribute("xsp");
        }

        public boolean isShowAllAvailable() {
            return _showAllAvailable;
        }

        int getSpecialtyId() {
            return _specialtyId;
        }
    }

    /**
     * One price-list row parsed from the "t", "n" and "p" attributes, with the numeric type mapped
     * through CostCategory.getById; the parcel constructor reads type, name and price in the same
     * order writeToParcel writes them.
     */
    public static class PriceListItem extends BaseOnlineListDataObject {
        private CostCategory _type;
        private String _name;
        private BigDecimal _price;

        private PriceListItem(ParcelReader in) {
            super(in);
            _type = (CostCategory) in.readSerializable();
            _name = in.readString();
            _price = (BigDecimal) in.readSerializable();
        }

        public PriceListItem() {
        }

        public void parseFromXml(XmlResponseElement response) {
            super.parseFromXml(response);
            _type = CostCategory.getById(response.getIntAttribute("t"));
            _name = response.getAttributeValue("n");
            _price = response.getDecimalAttribute("p");
        }

        public void writeToParcel(ParcelWriter dest) {
            super.writeToParcel(dest);
            dest.writeSerializable(_type);
            dest.writeString(_name);
            dest.writeSerializable(_price);
        }

        public CostCategory getType() {
            return _type;
        }

        public String getName() {
            return _name;
        }

        public BigDecimal getPrice() {
            return _price;
        }
    }

    /**
     * Data source for the price list: it resolves the work order's server id, builds the request
     * from it, and adjusts the price-list-type filter after each response.
     */
    static class DataSource extends BaseOnlineListDataSourceWithSimpleDataHolder<PriceListItem, PriceListSearchMessage> {
        /**
         * Not written to the parcel, so it stays 0 until loadDataBeforeList sets it; createMessage
         * copies whatever value it holds at that moment.
         */
        private int _woServerId;
        private final StorageId _woId;
        /**
         * Assigned in createUiFilters and changed in onHandleResponse, which dereferences it
         * without a null check, so the UI filters must already exist when a response is handled.
         */
        private PriceListTypeDataFilter _createPriceListTypeFilter;

        public DataSource(StorageId woId) {
            _woId = woId;
        }

        private DataSource(final ParcelReader in) {
            super(in);
            _woId = (StorageId) in.readSerializable();
        }

        protected void writeToParcelBeforeFilter(final ParcelWriter dest) {
            super.writeToParcelBeforeFilter(dest);
            dest.writeSerializable(_woId);
        }

        protected void loadDataBeforeList(final boolean forceRefresh, final DataSourceLoadingContext loadingContext) throws Exception {
            super.loadDataBeforeList(forceRefresh, loadingContext);
            // The work order is looked up by its local storage id only to get its server id for
            // the request.
            final WorkOrder workOrder = loadingContext.getWorkOrderManager().getAnyWoByStorageId(_woId);
            _woServerId = workOrder.getServerId();
        }

        @Override
        protected PriceListSearchMessage createMessage() {
            return new PriceListSearchMessage(_woServerId);
        }

        @Override
        protected void onHandleResponse(SimpleOnlineListDataHolder<PriceListItem> newDataHolder, SimpleOnlineListDataHolder<PriceListItem> oldDataHolder, BaseContext context, PriceListSearchMessage message) {
            super.onHandleResponse(newDataHolder, oldDataHolder, context, message);
            // Example: show-all true and specialty 7 sets the filter's specialty name and leaves
            // it enabled; show-all false disables it and forces its value to specialty-only;
            // show-all true with specialty 0 disables it but keeps its value and name.
            int specialtyId = message.getSpecialtyId();
            if (specialtyId > 0) {
                String woSpecialtyName = context.getStaticData().getSpecialtyOrUnknown(specialtyId).getRawDisplayableName();
                _createPriceListTypeFilter.setSpecialtyName(woSpecialtyName);
            }
            _createPriceListTypeFilter.setDisabledByServer(!message.isShowAllAvailable() || specialtyId == 0);
            if (!message.isShowAllAvailable()) {
                _createPriceListTypeFilter.getDataHolder().setValue(_createPriceListTypeFilter.getSpecialtyOnlyInfo());
            }
        }

        public boolean isPaginationSupported() {
            return true;
        }

        protected DataFiltersContainer<OnlineFilterGenerator> createUiFilters() {
            // The created filter is kept in a field so responses can reconfigure it; the container
            // also gets an instant-search filter keyed by the price-list search pattern attribute.
            _createPriceListTypeFilter = OnlineFiltersFactory.createPriceListTypeFilter();
            List<DataFilterImpl<?, OnlineFilterGenerator>> dataFilters = Arrays.asList(_createPriceListTypeFilter);
            return new DataFiltersContainer<OnlineFilterGenerator>(dataFilters, OnlineFiltersFactory.createInstantSearchFilter(KnownFiltersFactory.PRICE_LIST_SEARCH_PATTERN_XML_ATTRIBUTE));
        }
    }
}
