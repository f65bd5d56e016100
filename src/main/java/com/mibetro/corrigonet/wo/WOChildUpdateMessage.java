/*
 * A queued offline message that inserts, updates or deletes one child record of a work order. It
 * stores only the child's local id and class and reloads the child through the work order manager
 * both when building the request and when handling the response. Subclasses supply the update
 * attributes and may extend onHandleResponse. After a response, the child is saved or deleted and
 * then the parent work order is saved.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.queue.BaseOfflineMessage;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.storage.StorageId;
import com.mibetro.corrigonet.data.Operation;

public abstract class WOChildUpdateMessage<T extends WOChild> extends BaseOfflineMessage {

	private final Operation _operation;
    private final int _childLocalId;
    private final Class<T> _clazz;
    private final String _tagName;

    /**
     * Reads in exactly writeToParcel's order, after the base message fields.
     */
    protected WOChildUpdateMessage(ParcelReader in) {
        super(in);
        _operation = (Operation)in.readSerializable();
        _childLocalId = in.readInt();
        _clazz = in.readSerializedClassObject();
        _tagName = in.readString();
    }

    protected WOChildUpdateMessage(Operation operation, T child, Class<T> clazz,
                                   String tagName) {
        // The message is keyed to the parent work order's local id rather than the child's.
        super(StorageId.fromLocalId(child.getWorkOrder().getLocalId()));
        this._operation = operation;
		this._childLocalId = child.getLocalId();
		this._clazz = clazz;
        _tagName = tagName;
    }

    @Override
    protected final String getTagName() {
        return _tagName;
    }

    @Override
    protected final void fillRequest(XmlRequest request) {
        // Reloads by local id, so the request reflects the child's current stored state, not its
        // state when the message was created.
        T woChild = getContext().getWorkOrderManager().loadWOChildByLocalId(_childLocalId, _clazz);
        WorkOrder wo = woChild.getWorkOrder();

        // A delete sends only the identifying attributes, with no field data.
        if (_operation != Operation.DELETE) {
            fillUpdateXml(woChild, request);
		}
        request.attribute("rs", _operation.toString());
        request.attribute("pid", wo.getServerId());
        // An insert has no server id yet, so the local id is sent negated. For example, local id
        // 12 is sent as id -12.
        request.attribute("id", _operation == Operation.INSERT
                ? -woChild.getLocalId()
                : woChild.getServerId());
        request.attribute("cid", woChild.getConcurrencyId());
    }

    @Override
    public final void handleResponse(XmlResponseElement response) {
		// Base handling runs first, before the child is reloaded and modified.
		super.handleResponse(response);
        WorkOrderManager manager = getContext().getWorkOrderManager();
        T woChild = manager.loadWOChildByLocalId(_childLocalId, _clazz);
        WorkOrder wo = woChild.getWorkOrder();

        onHandleResponse(response, woChild, wo);

        // Deletes or saves the child first, then the parent is saved last so that it persists
        // after its child.
        if (_operation == Operation.DELETE) {
			manager.deleteWOChildFromDB(woChild, _clazz);
		} else {
			manager.saveWOChildToDB(woChild, _clazz);
		}
		
		manager.saveWorkOrderToDB(wo);
	}

	/**
	 * On insert, adopts the server-assigned id. On insert or update, stores the new concurrency
	 * id, while a delete reads neither. Overrides should call this to keep that behaviour.
	 */
	protected void onHandleResponse(XmlResponseElement response, T woChild, WorkOrder wo) {
		if (_operation == Operation.INSERT) {
			int serverId = response.getIntAttribute("id");
            woChild.setServerId(serverId);
		}
		if (_operation != Operation.DELETE) {
            woChild.setConcurrencyId(response.getIntAttribute("cid"));
        }
    }

	/**
	 * Called only for insert and update, and adds the child's own fields to the request.
	 */
	protected abstract void fillUpdateXml(T woChild, XmlRequest request);

	protected Operation getOperation() {
		return _operation;
	}

    public void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);
        dest.writeSerializable(_operation);
        dest.writeInt(_childLocalId);
        dest.writeSerializedClassObject(_clazz);
        dest.writeString(_tagName);
    }
}
