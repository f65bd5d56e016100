/*
 * Queued request that pushes chosen fields of a work order to the server under the "uwm" tag. It
 * stores only the storage id and the field list, and reads the values from the work order when the
 * request is filled. The request therefore carries the state at send time, not at queue time.
 * Assignment messages also carry the team and previous assignee. On reply the new concurrency id
 * is saved to the database.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.queue.BaseOfflineMessage;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.storage.StorageId;

import java.util.Locale;

public class WOUpdateMessage extends BaseOfflineMessage {

	private final StorageId _storageId;
	private final UpdateField[] _fields;
	/**
	 * Set only by createAssignMessage. It stays 0 otherwise, which fillRequest reads as no team.
	 */
	private int _teamId;
	private int _previousAssigneeId;

	/**
	 * Reads in exactly the order writeToParcel writes: base state, storage id, fields, team,
	 * previous assignee. Changing one side alone breaks restored messages.
	 */
	private WOUpdateMessage(ParcelReader pr) {
		super(pr);
		_storageId = (StorageId)pr.readSerializable();
		_fields = (UpdateField[])pr.readSerializable();
		_teamId = pr.readInt();
		_previousAssigneeId = pr.readInt();
	}

	/**
	 * The storage id goes to the base class and is also kept here to look up the work order later.
	 */
	public WOUpdateMessage(StorageId storageId, UpdateField... fields) {
		super(storageId);
		_storageId = storageId;
		_fields = fields;
	}

	/**
	 * Carries only the assignee field. The new assignee is read from the work order when the
	 * request is filled, so it must already be set there.
	 */
	public static WOUpdateMessage createAssignMessage(StorageId storageId, int previousEmployeeId, int teamId) {
		WOUpdateMessage message = new WOUpdateMessage(storageId, UpdateField.ASSIGNEE_ID);
		message.setTeamId(teamId);
		message.setPreviousAssigneeId(previousEmployeeId);
		return message;
	}

	private void setTeamId(int teamId) {
		_teamId = teamId;
	}

	private void setPreviousAssigneeId(int previousAssigneeId) {
		_previousAssigneeId = previousAssigneeId;
	}

	@Override
	protected String getTagName() {
		return "uwm";
	}

	@Override
	protected void fillRequest(XmlRequest req) {
		WorkOrderManager wom = getContext().getWorkOrderManager();
		// Values are looked up now, so edits made after queueing are sent too.
		WorkOrder wo = wom.getAnyWoByStorageId(_storageId);
		for (UpdateField field : _fields) {
			switch (field) {
				case APPOINTMENT:
					// The start date is left out when it is zero or negative, while the type id is
					// always sent.
					if (wo.getScheduleStartDate() > 0) {
						req.attributeLocalTime("sd", wo.getScheduleStartDate());
					}
					req.attribute("xa", wo.getPteType().getId());
					break;
				case DUE_DATE:
					req.attributeLocalTime("dd", wo.getDueDate());
					break;
				case PO_NUMBER:
					req.attribute("ip", wo.getPoNumber());
					break;
				case NTE:
					// Always formats to two decimals, so 12.5 goes out as "12.50"; the decimal
					// mark is always a period, whatever the default locale.
					req.attribute("nte", String.format(Locale.US, "%.2f", wo.getNte()));
					break;
				case BILL_BACK:
					req.attribute("bb", wo.isBillback() ? 1 : 0);
					break;
				// The braces give the local variable its own scope inside the switch.
				case ASSIGNEE_ID: {
					// no team id means the assignment is not tied to a team
					boolean assignedToClient = _teamId == 0;
					req.attribute("xe", wo.getEmployeeId());
					req.attribute("xeo", _previousAssigneeId);
					req.attribute("pa", assignedToClient);
					// The team attribute is added only when a team id is present.
					if (!assignedToClient) {
						req.attribute("xt", _teamId);
					}
					break;
				}
			}
		}

		// Every request ends with the id and the concurrency id, whichever fields were sent.
		req.attribute("id", wo.getServerId());
		req.attribute("cid", wo.getConcurrencyId());
	}

	@Override
	public final void handleResponse(XmlResponseElement xml) {
		// Stores the concurrency id from the reply and saves the work order, so the next update
		// sends the new value.
		super.handleResponse(xml);
		WorkOrderManager wom = getContext().getWorkOrderManager();
		WorkOrder wo = wom.getAnyWoByStorageId(_storageId);
		wo.setConcurrencyId(xml.getIntAttribute("cid"));
		wom.saveWorkOrderToDB(wo);
	}

	@Override
	public void writeToParcel(ParcelWriter dest) {
		super.writeToParcel(dest);
		dest.writeSerializable(_storageId);
		dest.writeSerializable(_fields);
		dest.writeInt(_teamId);
		dest.writeInt(_previousAssigneeId);
	}

	/**
	 * Fields a message can carry. fillRequest writes one or more attributes for each.
	 */
	public enum UpdateField {
		PO_NUMBER, NTE, BILL_BACK, DUE_DATE, APPOINTMENT, ASSIGNEE_ID
	}
}
