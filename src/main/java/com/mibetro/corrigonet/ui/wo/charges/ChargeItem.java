/*
 * Holds one charge line (category, quantity, rate and amount), parsed from server XML or restored
 * from a parcel. Labor lines also carry employee, labor code and start date attributes, and any
 * line may carry an optional inner category. writeToParcel and the parcel constructor share one
 * field order, and the labor-only fields are parcelled even when they were never set.
 */
package com.mibetro.corrigonet.ui.wo.charges;

import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.wo.CostCategory;

import java.math.BigDecimal;

public class ChargeItem extends BaseOnlineListDataObject {

    private CostCategory _category;
    private BigDecimal _quantity;
    private BigDecimal _rate;
    private BigDecimal _amount;
    private int _employeeId;
	private String _employeeName;
    private int _laborCodeId;
    private long _startDate;
	/**
	 * Stays null unless the XML carried an "xt" code; SpecialChargeItemHandler checks for null
	 * before showing it.
	 */
	private CostCategory _innerCategory;

    public ChargeItem() {
    }

	public ChargeItem(ParcelReader parcel) {
		super(parcel);

		_category = (CostCategory) parcel.readSerializable();
		_quantity = (BigDecimal) parcel.readSerializable();
		_rate = (BigDecimal) parcel.readSerializable();
		_amount = (BigDecimal) parcel.readSerializable();
		_employeeId = parcel.readInt();
		_employeeName = parcel.readString();
		_laborCodeId = parcel.readInt();
		_startDate = parcel.readLong();
		_innerCategory = (CostCategory) parcel.readSerializable();
	}

	@Override
	protected String getDisplayableNameAttribute() {
		return "c";
	}

	@Override
	public void parseFromXml(final XmlResponseElement elm) {
		super.parseFromXml(elm);
		_category = CostCategory.getById(elm.getIntAttribute("t"));
		_quantity = elm.getDecimalAttribute("q");
		_rate = elm.getDecimalAttribute("r");
		_amount = elm.getDecimalAttribute("a");
		// Employee, labor code and start date are read only for LABOR lines, so other categories
		// keep the defaults 0, null, 0 and 0.
		if (_category == CostCategory.LABOR) {
			_employeeId = elm.getIntAttribute("xe");
			_employeeName = elm.getAttributeValue("e");
			_laborCodeId = elm.getIntAttribute("xr");
			_startDate = elm.getDateAttribute("d");
		}
		// -1 is the default when "xt" is absent, so a missing inner category leaves the field null
		// instead of resolving an id of -1.
		int innerCostCatId = elm.getIntAttribute("xt", -1);
		if (innerCostCatId != -1) {
			_innerCategory = CostCategory.getById(innerCostCatId);
		}
	}

	@Override
	public void writeToParcel(ParcelWriter dest) {
		super.writeToParcel(dest);
		dest.writeSerializable(_category);
		dest.writeSerializable(_quantity);
		dest.writeSerializable(_rate);
		dest.writeSerializable(_amount);
		// Written unconditionally, so non-labor items parcel their default zero and null values
		// here.
		dest.writeInt(_employeeId);
		dest.writeString(_employeeName);
		dest.writeInt(_laborCodeId);
		dest.writeLong(_startDate);
		dest.writeSerializable(_innerCategory);
	}

    public CostCategory getCategory() {
        return _category;
    }

	public CostCategory getInnerCategory() {
		return _innerCategory;
	}

    public BigDecimal getAmount() {
        return _amount;
    }

    public BigDecimal getQuantity() {
        return _quantity;
    }

    public BigDecimal getRate() {
        return _rate;
    }
}
