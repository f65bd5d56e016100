/*
 * Sends a service fee under the shared "c" tag, adding the sub-category id and the price list item
 * id to the money-cost attributes.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.corrigonet.data.Operation;

public class WOServiceFeeMessage extends WOMoneyCostMessage<WOServiceFee> {

	private WOServiceFeeMessage(ParcelReader pr) {
		super(pr);
	}

	public WOServiceFeeMessage(Operation operation, WOServiceFee cost) {
		super(operation, cost, WOServiceFee.class, "c");
	}

	@Override
	protected void fillUpdateXml(WOMoneyCost serviceFees, XmlRequest req) {
		// The sub-type must be set, or getCategoryId is called on null and throws. The price list
		// item name is not sent.
		super.fillUpdateXml(serviceFees, req);
		WOServiceFee typedFees = (WOServiceFee)serviceFees;
		req.attribute("xr", typedFees.getSubType().getCategoryId());
		req.attribute("xd", typedFees.getPriceListItemId());
	}

}
