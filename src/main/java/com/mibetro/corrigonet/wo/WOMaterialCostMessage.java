/*
 * Sends a material cost change under the shared "c" tag, adding the three material ids to the
 * money-cost attributes.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.corrigonet.data.Operation;

public class WOMaterialCostMessage extends WOMoneyCostMessage<WOMaterialCost> {

	private WOMaterialCostMessage(ParcelReader pr) {
		super(pr);
	}

	public WOMaterialCostMessage(Operation operation, WOMaterialCost cost) {
		super(operation, cost, WOMaterialCost.class, "c");
	}

	/**
	 * The parent writes type, quantity, price and name first. The cast assumes the cost passed in
	 * is a WOMaterialCost.
	 */
	@Override
	protected void fillUpdateXml(WOMoneyCost materialCost, XmlRequest req) {
		super.fillUpdateXml(materialCost, req);
		WOMaterialCost typedCost = (WOMaterialCost)materialCost;
		req.attribute("xa", typedCost.getLocationId());
		req.attribute("xr", typedCost.getProductId());
		req.attribute("a", typedCost.getLocationBinId());
	}

	
}
