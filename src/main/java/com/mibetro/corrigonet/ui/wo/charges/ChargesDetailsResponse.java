/*
 * Holds the charges for a work order (line items, additional charges, adjustments, a bill status
 * id, a total amount and a vendor-invoice read-only flag) and moves them between components
 * through the MibetroParcelable reader and writer. The ParcelReader constructor restores exactly
 * what writeToParcel wrote, field by field in the same sequence, so adding or reordering a field
 * means changing both methods together.
 */
package com.mibetro.corrigonet.ui.wo.charges;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

/**
 * Charges data for a work order, passed between components as a MibetroParcelable. The
 * ParcelReader constructor and writeToParcel must keep the same field order.
 */
public class ChargesDetailsResponse implements MibetroParcelable {

    /**
     * The three lists start as empty lists, so an object built with the no-argument constructor
     * returns empty lists rather than null from its getters; the setters store whatever is passed,
     * including null.
     */
    private List<ChargeItem> _lineItems = Collections.emptyList();

    private List<ChargeItem> _additionalCharges = Collections.emptyList();

    private List<ChargeAdjustment> _adjustments = Collections.emptyList();

    /**
     * Raw status number; KnownChargeStatus.fromInt can map it to a named status, turning numbers
     * it does not know into Unknown.
     */
    private int _billStatusId;

    /**
     * Null until set or read from a parcel; it is written with writeSerializable, so the
     * BigDecimal keeps its exact value and scale across the parcel.
     */
    private BigDecimal _totalAmount;

    private boolean _isVendorInvoiceReadOnly;

    public ChargesDetailsResponse() {
    }

    public ChargesDetailsResponse(ParcelReader in) {
        // Read sequence is three typed lists, then the int status, the serializable total and the
        // boolean flag; it mirrors writeToParcel and must stay identical, or later fields are read
        // from the wrong positions.
        _lineItems = in.readTypedList();

        _additionalCharges = in.readTypedList();

        _adjustments = in.readTypedList();

        _billStatusId = in.readInt();

        _totalAmount = (BigDecimal) in.readSerializable();

        _isVendorInvoiceReadOnly = in.readBool();
    }

    public List<ChargeItem> getLineItems() {
        return _lineItems;
    }

    public List<ChargeItem> getAdditionalCharges() {
        return _additionalCharges;
    }

    public List<ChargeAdjustment> getAdjustments() {
        return _adjustments;
    }

    public void setLineItems(List<ChargeItem> lineItems) {
        _lineItems = lineItems;
    }

    public void setAdditionalCharges(List<ChargeItem> additionalCharges) {
        _additionalCharges = additionalCharges;
    }

    public void setAdjustments(List<ChargeAdjustment> adjustments) {
        _adjustments = adjustments;
    }

    public int getBillStatusId() {
        return _billStatusId;
    }

    public void setBillStatusId(int billStatusId) {
        _billStatusId = billStatusId;
    }

    public BigDecimal getTotalAmount() {
        return _totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        _totalAmount = totalAmount;
    }

    public boolean isVendorInvoiceReadOnly() {
        return _isVendorInvoiceReadOnly;
    }

    public void setVendorInvoiceReadOnly(boolean vendorInvoiceReadOnly) {
        _isVendorInvoiceReadOnly = vendorInvoiceReadOnly;
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        dest.writeTypedList(_lineItems);

        dest.writeTypedList(_additionalCharges);

        dest.writeTypedList(_adjustments);

        dest.writeInt(_billStatusId);

        dest.writeSerializable(_totalAmount);

        dest.writeBool(_isVendorInvoiceReadOnly);
    }
}
