/*
 * Runs an online list search for one barcode and keeps, besides the list, the search mode and the
 * product that the response reports. createMessage builds the message, and fillMessageFilters adds
 * the barcode and an optional access-level filter. Each response's mode and product are copied
 * into a DataHolder. The locations and products transform sources read that holder to split one
 * result into two lists. Both the source and its holder save and restore this extra state through
 * parcels.
 */
package com.mibetro.corrigonet.ui.materials;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.filters.FilterByName;
import com.mibetro.common.filters.MessageFilter;
import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataHolder;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataSource;

import java.util.ArrayList;

public class BarcodeSearchDataSource extends BaseOnlineListDataSource<BaseOnlineListDataObject, BarcodeSearchMessage, BarcodeSearchDataSource.DataHolder> {
    /**
     * Sent as a name filter under the key "p" on every request, and never changed after
     * construction.
     */
    private final String _barcode;
    private final MessageFilter _accessLevelFilter;

    /**
     * Reads the barcode and then the filter after the base state, in the same order
     * writeToParcelBeforeFilter writes them; changing one order without the other would misread
     * the parcel.
     */
    private BarcodeSearchDataSource(ParcelReader in) {
        super(in);
        _barcode = in.readString();
        _accessLevelFilter = (MessageFilter) in.readMibetroParcelable();
    }

    @Override
    protected void writeToParcelBeforeFilter(ParcelWriter dest) {
        super.writeToParcelBeforeFilter(dest);
        dest.writeString(_barcode);
        dest.writeMibetroParcelable(_accessLevelFilter);
    }

    public BarcodeSearchDataSource(String barcode, MessageFilter accessLevelFilter) {
        _barcode = barcode;
        _accessLevelFilter = accessLevelFilter;
    }

    @Override
    protected void onHandleResponse(DataHolder dataHolder, DataHolder oldDataHolder, BaseContext context, BarcodeSearchMessage message) {
        // The base handling runs first, then mode and product are copied from the message, so
        // readers of getDataHolder can tell which kind of list the response held.
        super.onHandleResponse(dataHolder, oldDataHolder, context, message);
        dataHolder.setMode(message.getMode());
        dataHolder.setProduct(message.getProduct());
    }

    @Override
    protected BarcodeSearchMessage createMessage() {
        return new BarcodeSearchMessage();
    }

    @Override
    protected void fillMessageFilters(BaseContext context, ArrayList<MessageFilter> filters) {
        super.fillMessageFilters(context, filters);
        filters.add(new FilterByName(_barcode, "p"));
        // A null filter is skipped rather than added, so such requests carry only the base filters
        // and the barcode.
        if(_accessLevelFilter != null){
            filters.add(_accessLevelFilter);
        }
    }

    public MessageFilter getAccessLevelFilter() {
        return _accessLevelFilter;
    }

    @Override
    protected DataHolder createEmptyDataHolder() {
        return new DataHolder();
    }

    public static class DataHolder extends BaseOnlineListDataHolder<BaseOnlineListDataObject> {
        private BarcodeSearchMessage.BarcodeSearchMode _mode;
        private BaseOnlineListDataObject _product;

        public DataHolder() {
        }

        public DataHolder(DataHolder dataHolder) {
            super(dataHolder);
        }

        public DataHolder(ParcelReader in) {
            super(in);
            // Mode and product follow the base state in the same order that writeToParcel writes
            // them.
            _mode = (BarcodeSearchMessage.BarcodeSearchMode) in.readSerializable();
            _product = (BaseOnlineListDataObject) in.readMibetroParcelable();
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            super.writeToParcel(dest);
            dest.writeSerializable(_mode);
            dest.writeMibetroParcelable(_product);
        }

        public BarcodeSearchMessage.BarcodeSearchMode getMode() {
            return _mode;
        }

        public void setMode(BarcodeSearchMessage.BarcodeSearchMode mode) {
            _mode = mode;
        }

        public BaseOnlineListDataObject getProduct() {
            return _product;
        }

        public void setProduct(BaseOnlineListDataObject product) {
            _product = product;
        }
    }
}
