/*
 * Sends a punch item change under the "p" tag.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.corrigonet.data.Operation;

public class WOPunchMessage extends WOChildUpdateMessage<WOPunch> {
	private WOPunchMessage(ParcelReader pr) {
		super(pr);
	}

	public WOPunchMessage(Operation operation, WOPunch entity) {
		super(operation, entity, WOPunch.class, "p");
	}

	@Override
	protected void fillUpdateXml(WOPunch woPunch, XmlRequest req) {
		// The done flag goes out as 1 or 0. Sort order, name and the note list are not sent.
		req.attribute("d", woPunch.isDone() ? 1 : 0);
		req.attribute("t", woPunch.getText());
		req.attribute("s", woPunch.getExceptionNote());
	}
}
