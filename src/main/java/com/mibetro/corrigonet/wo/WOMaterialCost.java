/*
 * Material cost line of a work order. The parent supplies quantity, price, name and their XML
 * parsing, and this type adds a location id, a location bin id and a product id, each stored as
 * its own column.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.jcservice.XmlResponseElement;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class WOMaterialCost extends WOMoneyCost{
	@DatabaseField
	private int _locationId;
	@DatabaseField
	private int _locationBinId;
	@DatabaseField
	private int _productId;
	
	/**
	 * The parent parses its attributes first. The three ids are then read with no presence check.
	 * Their attribute names are the ones WOMaterialCostMessage.fillUpdateXml writes.
	 */
	@Override
	public void updateFromXml(XmlResponseElement xml) {
		super.updateFromXml(xml);
		_locationId = xml.getIntAttribute("xa");
		_locationBinId = xml.getIntAttribute("a");
		_productId = xml.getIntAttribute("xr");
	}
	public int getLocationId() {
		return _locationId;
	}
	public void setLocationId(int locationId) {
		_locationId = locationId;
	}
	public int getProductId() {
		return _productId;
	}
	public void setProductId(int productId) {
		_productId = productId;
	}
	public int getLocationBinId() {
		return _locationBinId;
	}
	public void setLocationBinId(int locationBinId) {
		_locationBinId = locationBinId;
	}
	@Override
	public CostCategory getCostType() {
		return CostCategory.MATERIAL;
	}
}
