/*
 * Base for offline messages that send a work order to an assignee with a comment and a server
 * timestamp, with optional delivery by email or fax. The work order is held by storage id, and its
 * server id is looked up when the request is built. When the response arrives, updateWorkOrder
 * applies it to the work order, which is then saved to the database; subclasses extend that hook.
 * All fields are written to and read from a parcel in one fixed order.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.queue.BaseOfflineMessage;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.storage.StorageId;
import com.mibetro.corrigonet.ui.wo.assignment.WonActionActivity;

public abstract class BaseWONMessage extends BaseOfflineMessage {
    private final String _comment;
    private final long _serverTimestamp;
    private final int _assigneeId;
    private final StorageId _woStorageId;

    /**
     * Null means no delivery option was set, and then none of the delivery attributes are sent.
     */
    private WonActionActivity.Method _method = null;
    private String _address = null; // phone or email
    private String _subject = null;
    private boolean _isCoverSheet = false;

    protected BaseWONMessage(StorageId woStorageId, int assigneeId, long serverTimestamp, String comment) {
        super(woStorageId);
        _woStorageId = woStorageId;
        _assigneeId = assigneeId;
        _serverTimestamp = serverTimestamp;
        _comment = comment;
    }

    /**
     * Leaves the cover sheet flag from any earlier fax setting untouched, but that flag is only
     * sent when the method is fax.
     */
    public void setEmailOptions(String address, String subject) {
        _method = WonActionActivity.Method.EMAIL;
        _address = address;
        _subject = subject;
    }

    public void setFaxOptions(String address, String subject, boolean isCoverSheet) {
        _method = WonActionActivity.Method.FAX;
        _address = address;
        _subject = subject;
        _isCoverSheet = isCoverSheet;
    }

    @Override
    protected void fillRequest(XmlRequest request) {
        // The server id is looked up at send time from the storage id, not stored in the message.
        request.attribute("id", getContext().getWorkOrderManager().getAnyWoByStorageId(_woStorageId).getServerId());
        request.attributeServerTime("d", _serverTimestamp);
        request.attribute("xe", _assigneeId);
        request.attribute("n", _comment);
        if(_method != null) {
            request.attribute("m", _method.getRequestValue());
            request.attribute("p", _address);
            request.attribute("s", _subject);
            // The cover sheet attribute is sent only for fax delivery.
            if (_method == WonActionActivity.Method.FAX) {
                request.attribute("c", _isCoverSheet);
            }
        }
    }

    @Override
    public void handleResponse(XmlResponseElement response) {
        super.handleResponse(response);
        final WorkOrderManager manager = getContext().getWorkOrderManager();
        final WorkOrder wo = manager.getAnyWoByStorageId(_woStorageId);
        //update the field BEFORE wo is saved into the DB!
        updateWorkOrder(wo, response);
        manager.saveWorkOrderToDB(wo);
    }

    /**
     * Overrides that do not call super skip the concurrency id update.
     */
    protected void updateWorkOrder(WorkOrder workOrder, XmlResponseElement response) {
        workOrder.setConcurrencyId(response.getIntAttribute("cid"));
    }

    protected BaseWONMessage(ParcelReader in) {
        super(in);
        // Reads in the same order writeToParcel writes, so both sides must change together.
        _woStorageId = (StorageId) in.readSerializable();
        _assigneeId = in.readInt();
        _serverTimestamp = in.readLong();
        _comment = in.readString();
        _method = (WonActionActivity.Method) in.readSerializable();
        _address = in.readString();
        _subject = in.readString();
        _isCoverSheet = in.readBool();
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);
        dest.writeSerializable(_woStorageId);
        dest.writeInt(_assigneeId);
        dest.writeLong(_serverTimestamp);
        dest.writeString(_comment);
        dest.writeSerializable(_method);
        dest.writeString(_address);
        dest.writeString(_subject);
        dest.writeBool(_isCoverSheet);
    }
}
