/*
 * Shows a work order's charges as sections per cost category. Charge-back and invoice status sit
 * above the list, and tax and total below it. DataSource skips the server when the work order
 * isn't billback. Otherwise it sends a ChargesDetailsMessage online and buckets line items by
 * category, putting additional charges under Service Fees. It then sorts each bucket, attaches
 * adjustments while summing tax, and orders the buckets by category into DataHolder. onFillUI
 * binds those values to the fields, and getSectionAdapters turns each category into item,
 * adjustment and subtotal rows. The status field opens ChargeStatusListActivity, and the tax field
 * opens ChargesTaxActivity.
 */
package com.mibetro.corrigonet.ui.wo.charges;

import android.content.Intent;
import android.view.View;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.activities.lists.BaseGroupedListActivity;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.controls.FieldFactory;
import com.mibetro.common.ui.core.CompositeTitle;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolderWithWO;
import com.mibetro.common.ui.datasources.AbstractDataSourceWithWO;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.PersistIsLoadedState;
import com.mibetro.common.ui.dialogs.PersistentPickListDialog;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.staticdata.ARBillStatusMetaData;
import com.mibetro.corrigonet.wo.CostCategory;
import com.mibetro.corrigonet.wo.WorkOrder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChargesDetailsActivity extends BaseGroupedListActivity<ChargesDetailsActivity.DataSource, ChargesDetailsActivity.DataHolder> {
    /**
     * Header and footer fields are created once in createUI and refilled on every onFillUI call.
     */
    private DefaultFieldLayout _chargeBackField;
    private DefaultFieldLayout _statusField;
    private DefaultFieldLayout _taxField;
    private DefaultFieldLayout _totalField;

    @Override
    protected TitleProvider<DataHolder> getTitleProvider() {
        // The holder-less title shows only the charges title; once data is loaded, the work order
        // number is appended, wrapped in the historical format when the holder is a historical
        // view.
        return new TitleProvider<DataHolder>() {
            @Override
            public CompositeTitle getScreenTitle(MibetroContext context) {
                return new CompositeTitle(LS.fromResId(R.string.WOChargeBack_ScrTitle_Charges));
            }

            @Override
            public CompositeTitle getScreenTitle(MibetroContext context,
                                                 DataHolder dataHolder) {
                final WorkOrder wo = dataHolder.getWorkOrder();
                LS title = LS.fromResId(R.string.WOChargeBack_ScrTitle_Charges);
                if (dataHolder.isHistoricalView()) {
                    return new CompositeTitle(title,
                            LS.fromResId(R.string.Cmn_ScrTitle_Historical_1, wo.getNumber()));
                }
                else {
                    return new CompositeTitle(title, LS.fromString(wo.getNumber()));
                }
            }
        };
    }

    @Override
    protected void createUI() {
        super.createUI();
        _chargeBackField = FieldFactory.getValueAccentedField(this);
        _chargeBackField.setLabel(R.string.Wo_CellTitle_ChargeBack);
        _chargeBackField.alignValueRight();
        // The charge-back field opens a yes/no pick dialog whose listener gets the work order id
        // from the current data holder at click time.
        _chargeBackField.setOnClickListenerAndArrow(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(PersistentPickListDialog.createYesNoDialog(R.string.Wo_DlgTitle_ChargeBack,
                        new OnChooseChargeBackListener(getDataHolder().getWoId())));
            }
        });
        _statusField = FieldFactory.getValueAccentedField(this);
        _statusField.setLabel(R.string.WOChargeBack_CellTitle_InvoiceStatus);
        _statusField.alignValueRight();
        _taxField = FieldFactory.getValueAccentedField(this);
        _taxField.setLabel(R.string.WOChargeBack_CellTitle_Tax);
        _taxField.alignValueRight();
        _taxField.makeBold();
        _totalField = FieldFactory.getDefaultField(this);
        _totalField.setLabel(R.string.WOChargeBack_CellTitle_Total);
        _totalField.alignValueRight();
        _totalField.makeBold();
        // Headers appear above the grouped list and footers below it, each in the order added.
        addHeaderView(_chargeBackField);
        addHeaderView(_statusField);
        addFooterView(_taxField);
        addFooterView(_totalField);
    }

    @Override
    protected void onFillUI(final DataHolder dataHolder) {
        super.onFillUI(dataHolder);
        _chargeBackField.setValue(getString(dataHolder.isBillback()? R.string.Cmn_Value_Yes: R.string.Cmn_Value_No));
        // A non-billback work order hides status, tax and total, leaving only the charge-back
        // field with value No.
        final int valueVisibility = dataHolder.isBillback()? View.VISIBLE: View.GONE;
        _statusField.setVisibility(valueVisibility);
        _taxField.setVisibility(valueVisibility);
        _totalField.setVisibility(valueVisibility);
        // Listeners are cleared before being set again because onFillUI can run again with new
        // data; without this, a status or tax click from an earlier fill would stay active after
        // the field stops being editable.
        _statusField.setOnClickListenerAndArrow(null);
        if (dataHolder.isBillback()) {
            final ARBillStatusMetaData currentStatus = getContext().getStaticData()
                    .getBillStatusOrUnknown(dataHolder.getBillStatusId());
            // Editing needs both a status whose metadata is not read-only and a session with the
            // fin admin flag; otherwise the status field has no arrow or click.
            final boolean isEditable = !currentStatus.isReadOnly() && getContext().getSession().isFinAdmin();
            if (isEditable) {
                _statusField.setOnClickListenerAndArrow(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both flags are computed at click time from the holder's work order. The
                        // second is true only when the work order is assigned to a provider and
                        // the vendor invoice is read-only, which makes ChargeStatusListActivity
                        // refuse Approved.
                        final boolean isWoCompleted = dataHolder.getWorkOrder().getStatus() == WorkOrder.Status.COMPLETED;
                        final boolean isVendorInvoiceEditable = dataHolder.getWorkOrder().isAssignedToProvider() &&
                                dataHolder.isVendorInvoiceReadOnly();
                        ChargeStatusListActivity.show(ChargesDetailsActivity.this,
                                dataHolder.getWoId(), dataHolder.getBillStatusId(),
                                isWoCompleted, isVendorInvoiceEditable);
                    }
                });
            }
            _statusField.setValue(currentStatus.getDisplayableName());
            _taxField.setValue(LS.formatMoney(dataHolder.getTax()));
            _taxField.setOnClickListenerAndArrow(null);
            // The tax drill-down is offered only when the load saw at least one taxable
            // adjustment; the tax value itself is still shown when it is zero.
            if (dataHolder.hasTaxable()) {
                _taxField.setOnClickListenerAndArrow(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChargesTaxActivity.show(ChargesDetailsActivity.this,
                                dataHolder.getAdjustments());
                    }
                });
            }
            _totalField.setValue(LS.formatMoney(dataHolder.getTotalAmount()));
        }
    }

    @Override
    protected List<ChargesSection> getSectionAdapters() {
        final List<ChargesSection> sectionAdapters = new ArrayList<>();
        for(ChargeCategory section: getDataHolder().getGroupedRecords()) {
            final List<ChargeItem> chargeItems = section.getRecords();
            final List<ChargeItemHandlerFactory.BaseItemHandler> records = new ArrayList<>();
            for (ChargeItem chargeItem : chargeItems) {
                records.add(ChargeItemHandlerFactory.getInstance(chargeItem));
            }
            if (null != section.getAdjustment() && section.getAdjustment().getAmount().compareTo(BigDecimal.ZERO) != 0) {
                records.add(ChargeItemHandlerFactory.getInstance(section.getAdjustment()));
            }
            records.add(ChargeItemHandlerFactory.getInstance(section.getAdjustment().getSubTotal()));
            sectionAdapters.add(new ChargesSection(this, section.getTitle(), records));
        }
        return sectionAdapters;
    }

    @Override
    protected DataSource createDataSource(Intent intent) {
        return new DataSource(intent);
    }

    public static class DataSource extends AbstractDataSourceWithWO<DataHolder> {

        public DataSource(Intent intent) {
            super(PersistIsLoadedState.ReLoadAfterRestore, intent);
        }

        public DataSource(ParcelReader parcel) {
            super(parcel);
        }

        @Override
        protected DataHolder createEmptyDataHolder() {
            return new DataHolder();
        }

        @Override
        protected DataHolder loadDataImplImpl(DataHolder newDataHolder, boolean forceRefresh,
                                          DataSourceLoadingContext loadingContext) throws Exception {
            // For a non-billback work order no request is sent: the records list is empty and tax
            // and response are null, which onFillUI never reads on this path.
            if (!newDataHolder.isBillback()) {
                newDataHolder._groupedRecords = Collections.emptyList();
                newDataHolder._tax = null;
                newDataHolder._response = null;
            }
            else {
                // The response is read right after the online send returns, so it is expected to
                // be filled by ChargesDetailsMessage.handleResponse during that call.
                final ChargesDetailsMessage msg = new ChargesDetailsMessage(newDataHolder.getWoId());
                loadingContext.sendMessageOnline(msg);
                newDataHolder._response = msg.getResponse();

                // Each category's first line item creates its section; the map's iteration order
                // doesn't matter because sections are sorted by key below.
                final Map<CostCategory, ChargeCategory> sections =
                        new HashMap<>();

                for (ChargeItem chargeItem: newDataHolder._response.getLineItems()) {
                    ChargeCategory section = sections
                            .get(chargeItem.getCategory());
                    if (null == section) {
                        section = new ChargeCategory();
                        sections.put(chargeItem.getCategory(), section);
                    }
                    section.addItem(chargeItem);
                }
                if (newDataHolder._response.getAdditionalCharges().size() > 0) {
                    ChargeCategory section = sections.get(CostCategory.SERVICE_FEES);
                    // Additional charges always go into the one Service Fees section, joining any
                    // line items already created for that category.
                    if (null == section) {
                        section = new ChargeCategory();
                        sections.put(CostCategory.SERVICE_FEES, section);
                    }
                    for (ChargeItem chargeItem : newDataHolder._response.getAdditionalCharges()) {
                        section.addItem(chargeItem);
                    }
                }
                for (ChargeCategory section: sections.values()) {
                    // Non-negative amounts first, then by inner category, then by localized name
                    Collections.sort(section.getRecords(), new Comparator<ChargeItem>() {
                        @Override
                        public int compare(ChargeItem lhs, ChargeItem rhs) {
                            int result;
                            // Boolean.compareTo orders false before true, so non-negative amounts
                            // come first. For example, amounts 5, -3 and 2 in one section sort as
                            // 5 and 2 (by inner category, then name), then -3.
                            final Boolean isNegativeValue1 = lhs.getAmount().signum() < 0;
                            final Boolean isNegativeValue2 = rhs.getAmount().signum() < 0;
                            result = isNegativeValue1.compareTo(isNegativeValue2);
                            if (result == 0) {
                                // Inner categories are compared only when both items have one; if
                                // either is missing, the order falls through to the name
                                // comparison.
                                if (null != lhs.getInnerCategory() && null != rhs.getInnerCategory()) {
                                    int copmpareByCategory = lhs.getInnerCategory().compareTo(rhs.getInnerCategory());
                                    if (copmpareByCategory != 0) {
                                        return copmpareByCategory;
                                    }
                                }
                                // Names are compared as localized strings ignoring case, so the
                                // order within a section can differ between device languages.
                                final String localizedLabel1 = loadingContext.getString(lhs.getDisplayableName());
                                final String localizedLabel2 = loadingContext.getString(rhs.getDisplayableName());
                                result = localizedLabel1.compareToIgnoreCase(localizedLabel2);
                            }
                            return result;
                        }
                    });
                }


                // Tax restarts at zero on every load. Each adjustment is attached to the section
                // of its category, and only taxable ones add their tax amount and set _hasTaxable;
                // for example, taxable adjustments of 1.50 and 2.25 give a tax of 3.75.
                newDataHolder._tax = BigDecimal.ZERO;
                for (ChargeAdjustment chargeAdjustment: newDataHolder._response.getAdjustments()) {
                    final ChargeCategory section = sections.get(chargeAdjustment.getCategory());
                    section.setAdjustment(chargeAdjustment);
                    if (chargeAdjustment.isTaxable()) {
                        newDataHolder._hasTaxable = true;
                        newDataHolder._tax = newDataHolder._tax.add(chargeAdjustment.getTaxAmount());
                    }
                }

                // Sections are ordered by CostCategory's compareTo, so on-screen section order
                // depends on the categories and not on the response order.
                final List<Map.Entry<CostCategory, ChargeCategory>> entryList = new ArrayList<>(sections.entrySet());
                Collections.sort(entryList, new Comparator<Map.Entry<CostCategory, ChargeCategory>>() {
                    @Override
                    public int compare(Map.Entry<CostCategory, ChargeCategory> lhs, Map.Entry<CostCategory, ChargeCategory> rhs) {
                        return lhs.getKey().compareTo(rhs.getKey());
                    }
                });
                newDataHolder._groupedRecords = new ArrayList<>();
                for (Map.Entry<CostCategory, ChargeCategory> entry : entryList) {
                    newDataHolder._groupedRecords.add(entry.getValue());
                }
            }
            return newDataHolder;
        }
    }

    /**
     * Holds one load's result; the charge fields are written only by DataSource. The bill status,
     * total, adjustments and vendor-invoice getters delegate to _response, so they are only
     * meaningful after a billback load.
     */
    public static class DataHolder extends AbstractDataHolderWithWO {
        private ChargesDetailsResponse _response;
        private List<ChargeCategory> _groupedRecords;
        private BigDecimal _tax;
        private boolean _hasTaxable;

        public DataHolder() {}

        public DataHolder(DataHolder dataHolder) {
            super(dataHolder);
        }

        /**
         * Reads response, grouped records, tax and taxable flag in the same order writeToParcel
         * writes them.
         */
        public DataHolder(ParcelReader parcel) {
            super(parcel);
            _response = (ChargesDetailsResponse) parcel.readMibetroParcelable();
            _groupedRecords = parcel.readTypedList();
            _tax = (BigDecimal) parcel.readSerializable();
            _hasTaxable = parcel.readBool();
        }

        @Override
        public void writeToParcel(ParcelWriter parcel) {
            super.writeToParcel(parcel);
            parcel.writeMibetroParcelable(_response);
            parcel.writeTypedList(_groupedRecords);
            parcel.writeSerializable(_tax);
            parcel.writeBool(_hasTaxable);
        }

        public List<ChargeCategory> getGroupedRecords() {
            return _groupedRecords;
        }

        public List<ChargeAdjustment> getAdjustments() {
            return _response.getAdjustments();
        }

        public int getBillStatusId() {
            return _response.getBillStatusId();
        }

        public BigDecimal getTotalAmount() {
            return _response.getTotalAmount();
        }

        public boolean isVendorInvoiceReadOnly() {
            return _response.isVendorInvoiceReadOnly();
        }

        public BigDecimal getTax() {
            return _tax;
        }

        public boolean hasTaxable() {
            return _hasTaxable;
        }

        /**
         * Billback comes from the work order rather than the response, which lets the loader
         * decide before any request whether to contact the server.
         */
        public boolean isBillback() {
            return getWorkOrder().isBillback();
        }
    }


    /**
     * One charge section: its items plus the adjustment attached during loading. The title comes
     * from the adjustment's category, so it needs the adjustment set; the parcel form writes the
     * adjustment before the items.
     */
    public static class ChargeCategory implements MibetroParcelable {
        private ChargeAdjustment _adjustment = null;
        private final List<ChargeItem> _items;

        public ChargeCategory() {
            _items = new ArrayList<>();
        }

        public ChargeCategory(ParcelReader parcel) {
            _adjustment = (ChargeAdjustment) parcel.readMibetroParcelable();
            _items = parcel.readTypedList();
        }

        public void setAdjustment(ChargeAdjustment adjustment) {
            _adjustment = adjustment;
        }

        public LS getTitle() {
            return _adjustment.getCategory().getPluralName();
        }

        public List<ChargeItem> getRecords() {
            return _items;
        }

        public ChargeAdjustment getAdjustment() {
            return _adjustment;
        }

        public void addItem(ChargeItem chargeItem) {
            _items.add(chargeItem);
        }

        @Override
        public void writeToParcel(ParcelWriter parcel) {
            parcel.writeMibetroParcelable(_adjustment);
            parcel.writeTypedList(_items);
        }
    }
}
