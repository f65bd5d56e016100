/*
 * Requests the equipment list for one work order. It adds that work order's server ID as "id" to
 * the request the base message builds.
 */
package com.mibetro.corrigonet.wo.equipment;

import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.messages.SimpleOnlineListMessage;

public class EquipmentOnlineListMessage extends SimpleOnlineListMessage<EquipmentOnlineDataObject> {
	private final int _woServerId;
	
	public EquipmentOnlineListMessage(int woServerId) {
		super("eq", EquipmentOnlineDataObject.class, "a");
		_woServerId = woServerId;
	}
	
	@Override
	public void fillRequest(XmlRequest request) {
		super.fillRequest(request);
		request.attribute("id", _woServerId);
	}
}
