/*
 * Base message that sends a money cost to the server. It writes category, quantity, price and
 * name, and when the reply arrives it applies any returned invoice total to the work order.
 * Subclasses pass their entity class and tag, and extend fillUpdateXml with their own attributes.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.corrigonet.data.Operation;

import java.math.BigDecimal;

public abstract class WOMoneyCostMessage<T extends WOMoneyCost> extends WOChildUpdateMessage<T> {

	protected WOMoneyCostMessage(ParcelReader pr) {
		super(pr);
	}

	public WOMoneyCostMessage(Operation operation, T cost, Class<T> clazz, String tag) {
		super(operation, cost, clazz, tag);
	}

	@Override
	protected void fillUpdateXml(WOMoneyCost costServices, XmlRequest req) {
		req.attribute("t", costServices.getCostType().getCategoryId());
		// toPlainString keeps exponent notation out of the request, so a value of 1E+2 is sent as
		// 100.
		req.attribute("q", costServices.getQuantity().toPlainString());
		req.attribute("p", costServices.getPrice().toPlainString());
		req.attribute("v", costServices.getDisplayableName());
	}

	@Override
	protected void onHandleResponse(XmlResponseElement xml, T updatedCost, WorkOrder wo) {
		super.onHandleResponse(xml, updatedCost, wo);
		// The work order's invoice total changes only when the reply carries this attribute.
		String val = xml.getAttributeValue("i");
		if (val != null) {
			wo.setInvoiceTotals(new BigDecimal(val));
		}
	}
}
