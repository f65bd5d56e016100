/*
 * Service fee cost line that reports SERVICE_FEES as its category. It adds a sub-category, a price
 * list item id and a price list item name, all parsed from server XML.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.jcservice.XmlResponseElement;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class WOServiceFee extends WOMoneyCost {

	@DatabaseField
	private CostCategory _subType;

	@DatabaseField
	private int _priceListItemId;

	@DatabaseField
	private String _priceListItemName;

	@Override
	public CostCategory getCostType() {
		return CostCategory.SERVICE_FEES;
	}

	@Override
	public void updateFromXml(XmlResponseElement xml) {
		super.updateFromXml(xml);
		// The sub-category is looked up from the numeric id in "xr", the same attribute name that
		// holds the product id for material costs.
		_subType = CostCategory.getById(xml.getIntAttribute("xr"));
		_priceListItemId = xml.getIntAttribute("xd");
		// Unlike the parent's fields, the name is overwritten even when its attribute is missing.
		_priceListItemName = xml.getAttributeValue("n");

	}

	public CostCategory getSubType() {
		return _subType;
	}

	public void setSubType(CostCategory subType) {
		_subType = subType;
	}

	public int getPriceListItemId() {
		return _priceListItemId;
	}

	public void setPriceListItemId(int priceListItemId) {
		_priceListItemId = priceListItemId;
	}

	public String getPriceListItemName() {
		return _priceListItemName;
	}

	public void setPriceListItemName(String priceListItemName) {
		_priceListItemName = priceListItemName;
	}

}
