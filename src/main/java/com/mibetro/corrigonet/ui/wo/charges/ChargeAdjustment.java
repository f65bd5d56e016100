/*
 * Holds one charge adjustment row, filled either from server XML attributes or from a parcel. The
 * parcel constructor reads its fields in the exact order writeToParcel writes them, after the base
 * class data, so the two methods must change together. The adjustment kind is kept as a raw
 * integer and interpreted through AdjustmentType.fromInt.
 */
package com.mibetro.corrigonet.ui.wo.charges;

import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.wo.CostCategory;

import java.math.BigDecimal;

public class ChargeAdjustment extends BaseOnlineListDataObject {

    private CostCategory _category;
    /**
     * Raw adjustment kind code from the "at" attribute; codes that match no AdjustmentType id are
     * shown as Unknown.
     */
    private int _typeId;
    private BigDecimal _rate;
    private BigDecimal _amount;
    private BigDecimal _subTotal;
    private boolean _isTaxable;
    private BigDecimal _taxRate;
    private BigDecimal _taxAmount;

    public ChargeAdjustment() {
    }

	/**
	 * The field order here must mirror writeToParcel exactly, since reading a BigDecimal where a
	 * boolean was written would misalign every later field.
	 */
	public ChargeAdjustment(ParcelReader parcel) {
		super(parcel);

		_category = (CostCategory) parcel.readSerializable();
		_typeId = parcel.readInt();
		_rate = (BigDecimal) parcel.readSerializable();
		_amount = (BigDecimal) parcel.readSerializable();
		_subTotal = (BigDecimal) parcel.readSerializable();
		_isTaxable = parcel.readBool();
		_taxRate = (BigDecimal) parcel.readSerializable();
		_taxAmount = (BigDecimal) parcel.readSerializable();
	}

    @Override
    protected String getDisplayableNameAttribute() {
        return "c";
    }

    @Override
    public void parseFromXml(XmlResponseElement elm) {
        super.parseFromXml(elm);
        // The category comes from the numeric "t" code resolved through CostCategory.getById,
        // while the remaining attributes map one to one onto fields.
        _category = CostCategory.getById(elm.getIntAttribute("t"));
        _typeId = elm.getIntAttribute("at");
        _rate = elm.getDecimalAttribute("r");
        _amount = elm.getDecimalAttribute("a");
        _subTotal = elm.getDecimalAttribute("st");
        _isTaxable = elm.getBoolAttribute("it");
        _taxRate = elm.getDecimalAttribute("tr");
        _taxAmount = elm.getDecimalAttribute("ta");
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        // Base data goes first because the parcel constructor calls super(parcel) before reading
        // these fields.
        super.writeToParcel(dest);

        dest.writeSerializable(_category);
        dest.writeInt(_typeId);
        dest.writeSerializable(_rate);
        dest.writeSerializable(_amount);
        dest.writeSerializable(_subTotal);
        dest.writeBool(_isTaxable);
        dest.writeSerializable(_taxRate);
        dest.writeSerializable(_taxAmount);
    }

    public boolean isTaxable() {
        return _isTaxable;
    }

    public BigDecimal getTaxAmount() {
        return _taxAmount;
    }

    public BigDecimal getTaxRate() {
        return _taxRate;
    }

    public CostCategory getCategory() {
        return _category;
    }

    public BigDecimal getRate() {
        return _rate;
    }

    public BigDecimal getAmount() {
        return _amount;
    }

    public BigDecimal getSubTotal() {
        return _subTotal;
    }

    public int getTypeId() {
        return _typeId;
    }

}
