/*
 * Carries one work-order action, such as a pickup, through the offline message queue to the server
 * and applies the server's answer to the locally stored work order. A message holds the storage
 * id, the action, its time, the status before the action and an optional validation result, and
 * can be written to and rebuilt from a parcel while it waits in the queue. When sent, fillRequest
 * looks up the work order by storage id and adds its server id and concurrency id. handleResponse
 * then stores the returned concurrency id, invoice totals and status, and saves the work order.
 */
package com.mibetro.corrigonet.action;

import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.queue.BaseOfflineMessage;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.storage.StorageId;
import com.mibetro.corrigonet.ui.wo.actions.ActionValidationResult;
import com.mibetro.corrigonet.wo.WorkOrder;
import com.mibetro.corrigonet.wo.WorkOrder.Status;
import com.mibetro.corrigonet.wo.WorkOrderManager;

import java.math.BigDecimal;

class OnlineActionMessage extends BaseOfflineMessage {
	private final StorageId _storageId;
	private final Action _action;
	private final long _timeStamp;
	private final Status _oldStatus;
    private final ActionValidationResult _actionValidationResult;

	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one side without the
	 * other corrupts messages already queued.
	 */
	private OnlineActionMessage(ParcelReader in) {
		super(in);
		_storageId = (StorageId) in.readSerializable();
		_action = (Action) in.readSerializable();
		_timeStamp = in.readLong();
		_oldStatus = (Status) in.readSerializable();
        _actionValidationResult = (ActionValidationResult) in.readMibetroParcelable();
	}

	OnlineActionMessage(StorageId storageId, Action action, long timeStamp, Status oldStatus
            , ActionValidationResult actionValidationResult) {
		super(storageId);
		_storageId = storageId;
		_action = action;
		_timeStamp = timeStamp;
		_oldStatus = oldStatus;
        _actionValidationResult = actionValidationResult;
	}

	protected String getTagName() {
		return "wa"; //$NON-NLS-1$
	}

	@Override
	protected void fillRequest(XmlRequest request) {
		request.attribute("t", _action.getRequestType()); //$NON-NLS-1$
		request.attribute("aa", 1); //$NON-NLS-1$
		// The work order is looked up when the request is built, not when the message is created,
		// so the server id and concurrency id are the ones current when the queue is sent.
		WorkOrder wo = getContext().getWorkOrderManager().getAnyWoByStorageId(_storageId);
		request.attribute("id", wo.getServerId()); //$NON-NLS-1$
		request.attribute("s", _oldStatus.getStatusId()); //$NON-NLS-1$
		request.attributeServerTime("d", _timeStamp); //$NON-NLS-1$
		// 0 means no concurrency id is known
		int cid = wo.getConcurrencyId();
		if (cid != 0) {
			request.attribute("cid", cid); //$NON-NLS-1$
		}

        // The validation result is optional; when present it adds its own attributes to the same
        // request.
        if (_actionValidationResult != null) {
            _actionValidationResult.fillXmlRequest(request);
        }
	}

	public void handleResponse(XmlResponseElement response) {
		super.handleResponse(response);
		WorkOrderManager manager = getContext().getWorkOrderManager();
		WorkOrder wo = manager.getAnyWoByStorageId(_storageId);
		// The server's concurrency id replaces the local one, so the next request for this work
		// order sends it as "cid".
		wo.setConcurrencyId(response.getIntAttribute("cid")); //$NON-NLS-1$
		String s = response.getAttributeValue("i"); //$NON-NLS-1$
		// "i" is parsed as a BigDecimal; a value that is not a number throws NumberFormatException
		// before the work order is saved.
		wo.setInvoiceTotals(new BigDecimal(s));
		Status newStatus = Status.valueOf(response.getIntAttribute("s")); //$NON-NLS-1$
		wo.setStatus(newStatus);
		// Only a pickup of a work order that is still unassigned after the status update assigns
		// it to the current user.
		if (wo.isUnassigned() && Action.PICKUP == _action) {
			manager.assignWoToCurrentUser(wo);
		}
		// Saving comes last, so every change above is written in one save.
		manager.saveWorkOrderToDB(wo);
	}

	public void writeToParcel(ParcelWriter dest) {
		super.writeToParcel(dest);
		dest.writeSerializable(_storageId);
		dest.writeSerializable(_action);
		dest.writeLong(_timeStamp);
		dest.writeSerializable(_oldStatus);
        dest.writeMibetroParcelable(_actionValidationResult);
	}
}
