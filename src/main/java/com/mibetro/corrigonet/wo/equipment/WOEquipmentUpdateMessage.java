/*
 * Sends one equipment record as a work-order child update with the tag "e". It writes the asset
 * id, the type's server code and the comment under the same attribute names that
 * WOEquipment.updateFromXml reads.
 */
package com.mibetro.corrigonet.wo.equipment;

import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.corrigonet.data.Operation;
import com.mibetro.corrigonet.wo.WOChildUpdateMessage;

public class WOEquipmentUpdateMessage extends WOChildUpdateMessage<WOEquipment> {

	public WOEquipmentUpdateMessage(Operation operation, WOEquipment pEquipment) {
		super(operation, pEquipment, WOEquipment.class, "e");
	}

	/**
	 * Parcel constructor; the base class restores all the state.
	 */
	protected WOEquipmentUpdateMessage(ParcelReader in) {
		super(in);
	}
	
	@Override
	protected void fillUpdateXml(WOEquipment woChild, XmlRequest request) {
		request.attribute("xa", woChild.getAssetId());
		// The type must be set, or calling toServerValue throws.
		request.attribute("t", woChild.getType().toServerValue());
		request.attribute("c", woChild.getComment());
	}
}
