/*
 * Adds an optional dependent work order ID to a message. The ID is written to and read from the
 * parcel first, so subclasses must write their own fields after calling writeToParcel and read
 * them after the parcel constructor. The ID drives both the error text and the deletion of related
 * queued messages.
 */
package com.mibetro.common.queue;

import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.storage.StorageId;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.queue.ServerFailureException;
import com.mibetro.corrigonet.wo.WorkOrder;

public abstract class BaseSingleMessage extends BaseMessage {

    private final StorageId _dependentWOStorageId;

    public BaseSingleMessage() {
        this((StorageId) null);
    }

    protected BaseSingleMessage(StorageId dependentWOStorageId) {
        _dependentWOStorageId = dependentWOStorageId;
    }

    // Deserialize properties which are common for all messages here
    public BaseSingleMessage(ParcelReader in) {
        _dependentWOStorageId = (StorageId) in.readSerializable();
    }

    // Serialize properties which are common for all messages here
    protected void writeToParcel(ParcelWriter dest) {
        dest.writeSerializable(_dependentWOStorageId);
    }

    public boolean shouldForceSecure() {
        return false;
    }

    public final StorageId getDependentWOStorageId() {
        return _dependentWOStorageId;
    }

    /**
     * Picks the text in three cases: with a failure, the failure's code description, given the
     * work order number or null; without one, a generic error, naming the work order number when
     * the work order is still found locally.
     */
    public LS getErrorDescription(ServerFailureException sfe) {
        StorageId woStorageId = getDependentWOStorageId();
        String woNumber = null;
        if (woStorageId != null) {
            WorkOrder wo = _context.getWorkOrderManager().getAnyWoByStorageId(woStorageId);
            if (wo != null) {
                woNumber = getContext().getString(LS.fromResId(R.string.Cmn_Error_WorkOrderNumber_1, wo.getNumber()));
            }
        }

        return (sfe == null)
                ? (woNumber == null) ? LS.fromResId(R.string.Error_Msg_UnexpectedError)
                : LS.fromResId(R.string.Error_Msg_UnexpectedErrorForWo_1, woNumber)
                : sfe.getCodeDescription(woNumber);
    }

    public void handleResponse(XmlResponseElement response) {
        // Only checks that the response element carries this message's tag.
        response.requireStartTag(getTagName());
    }
}
