/*
 * Offline queued request for one work order's details under the "w" tag. fillRequest resolves the
 * server id, either directly from a server StorageId or from the locally stored work order, and
 * picks mode 'f' or 'c'. handleResponse passes the reply to WorkOrderManager in WO_DETAILS mode.
 * The StorageId and the force flag are parcelled after the base message state.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.queue.BaseOfflineMessage;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.storage.StorageId;

public class WODetailsMessage extends BaseOfflineMessage {
    private final StorageId _woId;
    // If set, will request full details even if WO is already
    // in valid state in local DB.
    private final boolean _forceFull;

    public WODetailsMessage(StorageId woId, boolean forceFull) {
        super(woId);
        _woId = woId;
        _forceFull = forceFull;
    }

    /**
     * Local-id shortcut that does not force full details.
     */
    public WODetailsMessage(int localId) {
        this(localId, false);
    }

    public WODetailsMessage(int localId, boolean forceFull) {
        this(StorageId.fromLocalId(localId), forceFull);
    }

    private WODetailsMessage(ParcelReader in) {
        super(in);
        _woId = (StorageId) in.readSerializable();
        _forceFull = in.readBool();
    }

    @Override
    protected String getTagName() {
        return "w";
    }

    @Override
    protected void fillRequest(XmlRequest request) {
        final WorkOrder wo = getContext().getWorkOrderManager().getAnyWoByStorageId(_woId);
        // A local id can be sent only if the stored work order exists and is a real one, because
        // its server id is needed; otherwise the request fails with a RuntimeException.
        if (!_woId.isServerId() && (wo == null || !wo.isRealWo()))
            throw new RuntimeException("WorkOrder Server ID for ID " + _woId + " was not found. WO = " + wo);

        int serverId;
        if (_woId.isServerId()) {
            serverId = _woId.getId();
        } else {
            serverId = wo.getServerId();
        }
        request.attribute("id", serverId);
        // Mode 'f' is requested when forced, when no local work order is found (possible for a
        // server id), or when that work order is not full or is deleted. Otherwise 'c' is sent.
        final boolean full = _forceFull || wo == null || !wo.isFull() || wo.isDeleted();
        request.attribute("rm", full ? 'f' : 'c');
        request.attributeRequestVersion(2);
    }

    @Override
    public void handleResponse(XmlResponseElement response) {
        super.handleResponse(response);
        final WorkOrderManager manager = getContext().getWorkOrderManager();

        manager.handleWoResponse(
                response, _woId, WorkOrderManager.WOResponseMode.WO_DETAILS);
    }

    /**
     * Written after the base state, in the order that the parcel constructor reads.
     */
    @Override
    public void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);
        dest.writeSerializable(_woId);
        dest.writeBool(_forceFull);
    }
}
