/*
 * Holds one work order row of an online list as flat fields that are filled either from a server
 * XML element or from a parcel, and then only read through getters. parseFromXml maps short
 * attribute names to fields, while the parcel constructor and writeToParcel carry the same
 * seventeen fields in one fixed order. Missing numeric attributes mostly become -1, and a missing
 * type or status becomes null. Callers should treat those values as "not supplied".
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.messages.OnlineListDataObject;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

public class OnlineWorkOrder implements OnlineListDataObject, MibetroParcelable {

	private String _number;
	private String _propertyName;
	private String _workDescription;
	private int _employeeId;
	private String _employeeName;
	private int _serverId;
	private int _cid;
	private long _dueDate;
	private long _lastActionDate;
	private WOType _woType;
	private int _pteType;
	private WorkOrder.Status _status;
	private int _attReasonId;
	private String _repairCodeName;
	private int _priorityId;
	private String _customerName;
	private String _providerWoNumber;

    public OnlineWorkOrder() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Adding, removing or reordering a field on
     * one side without the other shifts every later read onto the wrong value.
     */
    public OnlineWorkOrder(ParcelReader in) {
        _number = in.readString();
        _propertyName = in.readString();
        _workDescription = in.readString();
        _employeeId = in.readInt();
        _employeeName = in.readString();
        _serverId = in.readInt();
        _cid = in.readInt();
        _dueDate = in.readLong();
        _lastActionDate = in.readLong();
        // Type and status travel as serialized enum values, so they come back null when they were
        // null on writing.
        _woType = (WOType)in.readSerializable();
        _pteType = in.readInt();
        _status = (WorkOrder.Status)in.readSerializable();
        _attReasonId = in.readInt();
        _repairCodeName = in.readString();
        _priorityId = in.readInt();
        _customerName = in.readString();
        _providerWoNumber = in.readString();
    }

    /**
     * Overwrites every field from a single element. Employee id, cid, type, pte type, status,
     * reason id and priority default to -1 when their attribute is absent, so -1 marks "not
     * given".
     */
    public void parseFromXml(XmlResponseElement response) {

		// Fallback used when no status attribute is present, so _status ends up null in that case.
		WorkOrder.Status status = null;
		_number = response.getAttributeValue("n");
		_propertyName = response.getAttributeValue("dn");
		_workDescription = response.getAttributeValue("d");
		_employeeId = response.getIntAttribute("eid", -1);
		_employeeName= response.getAttributeValue("edn");

		// Read without a fallback value, unlike the other integer attributes here.
		_serverId = response.getIntAttribute("id");
		_cid = response.getIntAttribute("cid", -1);
		_dueDate = response.getDateAttribute("dd");
		_lastActionDate = response.getDateAttribute("ad");
		int typeId = response.getIntAttribute("t", -1);
		// Example: t="3" yields WOType.valueOf(3). A missing t yields -1 and so a null type, which
		// keeps valueOf from being called with -1.
		_woType = typeId != -1? WOType.valueOf(typeId) : null;
		_pteType = response.getIntAttribute("xa", -1);
		int statusId = response.getIntAttribute("s", -1);
		_status = statusId != -1 ? WorkOrder.Status.valueOf(statusId) : status;
		_attReasonId = response.getIntAttribute("rid", -1);
		_repairCodeName = response.getAttributeValue("rc");
		_priorityId = response.getIntAttribute("p", -1);
		_customerName = response.getAttributeValue("cs");
		_providerWoNumber = response.getAttributeValue("pn");
	}

    /**
     * Field order here is the wire format read back by the ParcelReader constructor.
     */
    public void writeToParcel(ParcelWriter dest) {
        dest.writeString(_number);
        dest.writeString(_propertyName);
        dest.writeString(_workDescription);
        dest.writeInt(_employeeId);
        dest.writeString(_employeeName);
        dest.writeInt(_serverId);
        dest.writeInt(_cid);
        dest.writeLong(_dueDate);
        dest.writeLong(_lastActionDate);
        dest.writeSerializable(_woType);
        dest.writeInt(_pteType);
        dest.writeSerializable(_status);
        dest.writeInt(_attReasonId);
        dest.writeString(_repairCodeName);
        dest.writeInt(_priorityId);
        dest.writeString(_customerName);
        dest.writeString(_providerWoNumber);
    }

    public long getLastActionDate() {
		return _lastActionDate;
	}

	public int getEmployeeId() {
		return _employeeId;
	}

    public String getEmployeeName() {
        return _employeeName;
    }

    public int getAttReasonId() {
		return _attReasonId;
	}

	public WorkOrder.Status getStatus() {
		return _status;
	}

	public int getServerId() {
		return _serverId;
	}

	public String getNumber() {
		return _number;
	}

	public String getPropertyName() {
		return _propertyName;
	}

	public String getWorkDescription() {
		return _workDescription;
	}

	public long getDueDate() {
		return _dueDate;
	}

	public String getCustomerName() {
		return _customerName;
	}

	public int getPteType() {
		return _pteType;
	}

	public WOType getWoType() {
		return _woType;
	}

	public String getRepairCodeName() {
		return _repairCodeName;
	}

	public int getPriorityId() {
		return _priorityId;
	}

	public int getCid() {
		return _cid;
	}

	public String getProviderWoNumber() {
		return _providerWoNumber;
	}

}
