/*
 * Lets the user pick a new AR bill status for one work order from an online list, showing only the
 * entries the server marks as allowed. show() packs the work order id, current status id and two
 * flags into the intent, and init() reads them back. A click runs checkValidAndShowWarning(); if
 * it passes, the work order is saved locally with the new status name and a
 * ChargeStatusUpdateMessage is sent. The screen then finishes with OK. DataSource wraps
 * AllowedStatusesDataSource and filters its items.
 */
package com.mibetro.corrigonet.ui.wo.charges;

import android.content.Intent;

import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.localization.LS;
import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.messages.SimpleOnlineListMessage;
import com.mibetro.common.queue.BaseOfflineMessage;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.storage.StorageId;
import com.mibetro.common.ui.activities.lists.BaseFilteredListActivity;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGenerator;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataSourceWithSimpleDataHolder;
import com.mibetro.common.ui.datasources.list.FilteredListDataSource;
import com.mibetro.common.ui.datasources.list.ListDataHolder;
import com.mibetro.common.ui.datasources.list.TransformListDataSource;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.wo.WorkOrder;

import java.util.ArrayList;
import java.util.List;

public class ChargeStatusListActivity
        extends BaseFilteredListActivity<ChargeStatusListActivity.ARBillStatus,
        FilteredListDataSource<ChargeStatusListActivity.ARBillStatus, ? extends ListDataHolder<ChargeStatusListActivity.ARBillStatus>, OnlineFilterGenerator>,
        ListDataHolder<ChargeStatusListActivity.ARBillStatus>> {
    /**
     * Intent extra keys written by show() and read by init(); both sides must use the same
     * constants or the values fall back to init's defaults.
     */
    private static final String CURRENT_STATUS_ID = "currentStatusId";
    private static final String IS_WO_COMPLETED = "isWoCompleted";
    private static final String IS_VENDOR_INVOICE_EDITABLE = "isVendorInvoiceEditable";

    private StorageId _woStorageId;
    private int _currentStatusId;
    private boolean _isWoCompleted;
    private boolean _isVendorInvoiceEditable;

    /**
     * Entry point for other screens; ChargesDetailsActivity computes both flags from its loaded
     * work order and passes them here.
     */
    public static void show(BaseActivity activity, StorageId woStorageid, int currentStatusId,
                            boolean isWoCompleted, boolean isVendorInvoiceEditable) {
        Intent intent = new Intent(activity, ChargeStatusListActivity.class);
        IntentHelper.putWoId(intent, woStorageid);
        intent.putExtra(CURRENT_STATUS_ID, currentStatusId);
        intent.putExtra(IS_WO_COMPLETED, isWoCompleted);
        intent.putExtra(IS_VENDOR_INVOICE_EDITABLE, isVendorInvoiceEditable);
        activity.startActivity(intent);
    }

    @Override
    protected void init(Intent intent) {
        super.init(intent);
        _woStorageId = IntentHelper.getWoId(intent);
        // Missing extras read as status id 0 and false flags; with _isWoCompleted false, choosing
        // Approved or Exported is always rejected.
        _currentStatusId = intent.getIntExtra(CURRENT_STATUS_ID, 0);
        _isWoCompleted = intent.getBooleanExtra(IS_WO_COMPLETED, false);
        _isVendorInvoiceEditable = intent.getBooleanExtra(IS_VENDOR_INVOICE_EDITABLE, false);
    }

    @Override
    protected StaticTitleProvider getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.Cmn_Title_Status);
    }

    @Override
    protected void onClick(ARBillStatus billStatus) {
        // Nothing changes unless validation passes; a rejected choice only shows a warning and
        // leaves the list open.
        if (checkValidAndShowWarning(billStatus)) {
                final WorkOrder wo =
                        getContext().getWorkOrderManager().getAnyWoByStorageId(_woStorageId);
                // The local work order stores the localized displayable name, not the id, and is
                // saved before the message goes out, so the id pair sent to the server and the
                // stored text come from the same chosen item.
                wo.setARBillStatus(getString(billStatus.getDisplayableName()));
                getContext().getWorkOrderManager().saveWorkOrderToDB(wo);
                getContext().getMessageManager().sendMessage(new ChargeStatusUpdateMessage(_woStorageId,
                        _currentStatusId, billStatus.getServerId()));
                // Only reached after the local save and the send call, so the caller gets OK only
                // when a change was made.
                finishWithOK();
        }
    }

    /**
     * The checks run in order: Approved or Exported needs a completed work order, then Approved is
     * also blocked while _isVendorInvoiceEditable is true. For example, on a completed work order
     * with that flag true, Approved passes the first check but fails the second with the
     * can't-approve-invoice warning. Any other status returns true.
     */
    protected boolean checkValidAndShowWarning(ARBillStatus newStatus) {
        final KnownChargeStatus newKnownStatus = KnownChargeStatus.fromInt(newStatus.getServerId());
        if ((newKnownStatus == KnownChargeStatus.Approved || newKnownStatus == KnownChargeStatus.Exported)
                && !_isWoCompleted) {
            warning(LS.fromResId(R.string.Charges_Validation_NotCompletedWOCantSetStatus_1, newStatus.getDisplayableName()));
            return false;
        }
        if (newKnownStatus == KnownChargeStatus.Approved && _isVendorInvoiceEditable) {
            warning(LS.fromResId(R.string.Charges_Validation_CantApproveInvoice));
            return false;
        }
        return true;
    }

    @Override
    protected FilteredListDataSource<ARBillStatus, ? extends ListDataHolder<ARBillStatus>, OnlineFilterGenerator> createDataSource(Intent intent) {
        return new DataSource();
    }

    /**
     * Sits between the screen and the online source: transform() builds a new list in the original
     * order holding only items whose isAllowed() is true, so an empty or all-disallowed response
     * gives an empty list.
     */
    public static class DataSource extends TransformListDataSource<ARBillStatus, ARBillStatus, AllowedStatusesDataSource> {
        public DataSource() {
            super(new AllowedStatusesDataSource());
        }

        private DataSource(ParcelReader parcel) {
            super(parcel);
        }

        @Override
        public List<ARBillStatus> transform(List<ARBillStatus> items) {
            List<ARBillStatus> list = new ArrayList<>();
            for(ARBillStatus item : items) {
                if(item.isAllowed()) {
                    list.add(item);
                }
            }
            return list;
        }
    }

    /**
     * Supplies the raw status list online through a SimpleOnlineListMessage built with tag "abs",
     * item name "a" and ARBillStatus as the item class; filtering happens in DataSource.
     */
    public static class AllowedStatusesDataSource extends BaseOnlineListDataSourceWithSimpleDataHolder<ARBillStatus, SimpleOnlineListMessage<ARBillStatus>> {

        public AllowedStatusesDataSource() {
        }

        private AllowedStatusesDataSource(ParcelReader parcel) {
            super(parcel);
        }

        @Override
        protected SimpleOnlineListMessage<ARBillStatus> createMessage() {
            return new SimpleOnlineListMessage<ARBillStatus>("abs", ARBillStatus.class, "a");
        }
    }

    /**
     * Adds a single allowed flag to the base list item, read from the "ra" XML attribute; the
     * parcel constructor reads the base fields first and then this boolean, matching
     * writeToParcel's order.
     */
    public static class ARBillStatus extends BaseOnlineListDataObject {
        private boolean _isAllowed;

        public ARBillStatus() {
        }

        private ARBillStatus(ParcelReader parcel) {
            super(parcel);
            _isAllowed = parcel.readBool();
        }

        @Override
        public void parseFromXml(XmlResponseElement xml) {
            super.parseFromXml(xml);
            _isAllowed = xml.getBoolAttribute("ra");
        }

        @Override
        public void writeToParcel(ParcelWriter parcel) {
            super.writeToParcel(parcel);
            parcel.writeBool(_isAllowed);
        }

        public boolean isAllowed() {
            return _isAllowed;
        }
    }

    /**
     * Carries the work order storage id and the old and new status server ids to the server under
     * tag "uwc".
     */
    public static class ChargeStatusUpdateMessage extends BaseOfflineMessage {
        private final StorageId _woStorageId;
        private final int _currentStatusId;
        private final int _newStatusId;

        /**
         * Reads the storage id, current status and new status in exactly the order writeToParcel
         * writes them; reordering either side would mix up the two ints.
         */
        protected ChargeStatusUpdateMessage(ParcelReader parcel) {
            super(parcel);
            _woStorageId = (StorageId) parcel.readSerializable();
            _currentStatusId = parcel.readInt();
            _newStatusId = parcel.readInt();
        }

        @Override
        public void writeToParcel(ParcelWriter parcel) {
            super.writeToParcel(parcel);
            parcel.writeSerializable(_woStorageId);
            parcel.writeInt(_currentStatusId);
            parcel.writeInt(_newStatusId);
        }

        public ChargeStatusUpdateMessage(StorageId woStorageId, int currentStatusId, int newStatusId) {
            super(woStorageId);
            _woStorageId = woStorageId;
            _currentStatusId = currentStatusId;
            _newStatusId = newStatusId;
        }

        /**
         * The work order is looked up by storage id when the request is filled, so its server id
         * is read at send time. It goes out as "id", with the old status as "os" and the new one
         * as "s".
         */
        @Override
        protected void fillRequest(XmlRequest request) {
            final WorkOrder wo =
                    getContext().getWorkOrderManager().getAnyWoByStorageId(_woStorageId);
            request.attribute("id", wo.getServerId());
            request.attribute("os", _currentStatusId);
            request.attribute("s", _newStatusId);
        }

        @Override
        protected String getTagName() {
            return "uwc";
        }
    }
}
