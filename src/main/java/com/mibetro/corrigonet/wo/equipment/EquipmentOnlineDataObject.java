/*
 * Describes one equipment choice in an online list. Entries parsed from XML are always KNOWN and
 * carry a flag from the "w" attribute. createFromType builds a fixed choice instead, naming it
 * from the type's list-item string. The parcel constructor reads fields in the order writeToParcel
 * writes them, after the base-class fields.
 */
package com.mibetro.corrigonet.wo.equipment;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

public class EquipmentOnlineDataObject extends BaseOnlineListDataObject {

	private boolean _isReferencedByWOs;
	private WOEquipment.Type _type;

	public EquipmentOnlineDataObject() {
	}
	
	/**
	 * Field order must mirror writeToParcel: flag first, then type.
	 */
	private EquipmentOnlineDataObject(ParcelReader in) {
		super(in);

		_isReferencedByWOs = in.readBool();
		_type = (WOEquipment.Type)in.readSerializable();
	}
	
	/**
	 * KNOWN has list-item resource id 0, so this builder is meant for the types that carry a real
	 * list-item string.
	 */
	public static EquipmentOnlineDataObject createFromType(WOEquipment.Type type, BaseContext context) {
		EquipmentOnlineDataObject equipment = new EquipmentOnlineDataObject();
		equipment._type = type;
		equipment.setDisplayableName(context.getString(type.getListItemResId()));
		return equipment;
	}

	@Override
	public void parseFromXml(XmlResponseElement response) {
		super.parseFromXml(response);
		_isReferencedByWOs = response.getBoolAttribute("w");
		// Every server-listed entry is treated as a known asset; the XML carries no type.
		_type = WOEquipment.Type.KNOWN;
	}

	public boolean isReferencedByWOs() {
		return _isReferencedByWOs;
	}
	
	public WOEquipment.Type getType() {
		return _type;
	}
	
	public boolean isKnown() {
		return _type == WOEquipment.Type.KNOWN;
	}
	
	public boolean isNotRelated() {
		return _type == WOEquipment.Type.NOT_RELATED;
	}

	@Override
	public void writeToParcel(ParcelWriter dest) {
		super.writeToParcel(dest);
		
		dest.writeBool(_isReferencedByWOs);
		dest.writeSerializable(_type);
	}
}
