/*
 * Lists the stock locations that hold one product and passes clicks on them to a
 * MaterialsSearchHandler. A caller can supply a prepared data source, as the barcode search does;
 * the three-argument constructor passes null, and createDataSource builds a default source that
 * queries "sl" messages with permanent filters for the product's server id and an optional
 * access-level filter. The handler's isClickable decides three things together: whether rows show
 * an arrow, whether a single result is auto-selected, and whether a click returns an action. The
 * product, handler and filter are saved and restored through writeToParcelImpl and
 * readFromParcelImpl.
 */
package com.mibetro.corrigonet.ui.wo.costs;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.mibetro.common.filters.MessageFilter;
import com.mibetro.common.localization.LS;
import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.messages.SimpleOnlineListMessage;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.activities.lists.OnlineSelectionListModel;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.controls.FieldFactory;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MibetroActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.list.OnlineListDataHolder;
import com.mibetro.common.ui.datasources.list.SearchOnlineListDataSource;
import com.mibetro.common.ui.datasources.list.SimpleOnlineListDataHolder;
import com.mibetro.common.ui.datasources.list.SimpleOnlineListDataSource;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.filters.KnownFiltersFactory;
import com.mibetro.corrigonet.ui.materials.MaterialsSearchHandler;

import java.util.ArrayList;
import java.util.List;

public class ProductLocationSearchListModel extends OnlineSelectionListModel<ProductLocation, OnlineListDataHolder<ProductLocation>> {
    public static final String INTENT_PRODUCT = "product";
    public static final String INTENT_PRODUCT_LOCATION = "location";
    public static final String INTENT_PRODUCT_LOCATION_AUTOSELECTED = "location_autoselected";

    /**
     * Product whose locations are listed; its server id feeds the permanent filter and its
     * displayable name feeds the screen title.
     */
    private BaseOnlineListDataObject _product;
    private MaterialsSearchHandler _handler;
    /**
     * Optional extra filter; when null, only the product filter is applied.
     */
    private MessageFilter _accessLevelFilter;

    public ProductLocationSearchListModel(MaterialsSearchHandler handler, BaseOnlineListDataObject product, MessageFilter accessLevelFilter) {
        this(handler, product, accessLevelFilter, null);
    }

    public ProductLocationSearchListModel(MaterialsSearchHandler handler, BaseOnlineListDataObject product, MessageFilter accessLevelFilter, SearchOnlineListDataSource<ProductLocation, ? extends OnlineListDataHolder<ProductLocation>> dataSource) {
        // The product is dereferenced here for the title, so it must not be null.
        super(UIFiltersPosition.INLINE, LS.fromResId(R.string.Products_ScrTitle_LocationsList_1, product.getDisplayableName()), LS.fromResId(R.string.Products_ScrTitle_FindLocations));
        _product = product;
        _handler = handler;
        _accessLevelFilter = accessLevelFilter;
        setDataSource(dataSource);
    }

    /**
     * This constructor reads nothing itself; the three fields are restored in readFromParcelImpl.
     */
    private ProductLocationSearchListModel(ParcelReader in) {
        super(in);
    }

    @Override
    protected SearchOnlineListDataSource<ProductLocation, ? extends OnlineListDataHolder<ProductLocation>> createDataSource() {
        SearchOnlineListDataSource<ProductLocation, SimpleOnlineListDataHolder<ProductLocation>> dataSource = new SimpleOnlineListDataSource<>(ProductLocationListMessage.class);
        List<MessageFilter> permanentFilters = new ArrayList<MessageFilter>();
        // The product filter is always added first; the access-level filter is added only when one
        // was given.
        permanentFilters.add(KnownFiltersFactory.stockLocationsByProductId(_product.getServerId()));
        if (_accessLevelFilter != null) {
            permanentFilters.add(_accessLevelFilter);
        }
        dataSource.setPermanentFilters(permanentFilters);
        return dataSource;
    }

    public View createItemView(final Context context, final LayoutInflater layoutInflater) {
        DefaultFieldLayout layout = FieldFactory.getLabelAccentedField(context);
        layout.setLabelAndSmallValueWeights();
        layout.setGravity(Gravity.RIGHT);
        // The arrow is shown only when the handler accepts clicks, matching handleClickInTask and
        // isAutoSelectSingleItem.
        if (_handler.isClickable()) {
            layout.setArrow(true);
        }
        return layout;
    }

    public void fillItemView(final View reusableView, final ProductLocation location, final MibetroActivity activity) {
        final DefaultFieldLayout layout = (DefaultFieldLayout) reusableView;
        layout.setLabel(location.getDisplayableName());
        // When negative quantity is allowed the value is left blank; otherwise the quantity is
        // shown as a string, so a quantity of 12.50 shows "12.50".
        layout.setValue(location.isNegativeQuantityAllowed() ? "" : String.valueOf(location.getQuantity()));
    }

    @Override
    protected DelegatedUIAction<BaseActivity> handleClickInTask(ProductLocation record, DataSourceLoadingContext dataSourceLoadingContext, boolean autoSelected) throws Exception {
        // A non-clickable handler yields null, so no action follows the click.
        return _handler.isClickable() ?
                _handler.handleProductLocationSelectionInTask(_product, record, dataSourceLoadingContext, autoSelected)
                : null;
    }

    /**
     * Product, handler and filter are written in this order; readFromParcelImpl must read them
     * back in the same order.
     */
    protected void writeToParcelImpl(ParcelWriter dest) {
        super.writeToParcelImpl(dest);
        dest.writeMibetroParcelable(_product);
        dest.writeMibetroParcelable(_handler);
        dest.writeMibetroParcelable(_accessLevelFilter);
    }

    protected void readFromParcelImpl(ParcelReader in) {
        super.readFromParcelImpl(in);
        _product = (BaseOnlineListDataObject) in.readMibetroParcelable();
        _handler = (MaterialsSearchHandler) in.readMibetroParcelable();
        _accessLevelFilter = (MessageFilter) in.readMibetroParcelable();
    }

    @Override
    public boolean isAutoSelectSingleItem() {
        return _handler.isClickable();
    }

    public MaterialsSearchHandler getHandler() {
        return _handler;
    }

    /**
     * Location list message of type "sl" whose list elements are "l"; createDataSource passes
     * SimpleOnlineListDataSource this class, not an instance.
     */
    public static class ProductLocationListMessage extends SimpleOnlineListMessage<ProductLocation> {
        public ProductLocationListMessage() {
            super("sl", ProductLocation.class, "l");
        }

    }
}
