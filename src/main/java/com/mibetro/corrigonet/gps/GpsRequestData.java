/*
 * Describes why a location fix is taken: a reason, an optional extra message and an optional work
 * order storage id. It is parcelable and serializable so it can travel inside a GpsFixMessage,
 * which takes the reason code and the reason text from it.
 */
package com.mibetro.corrigonet.gps;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.storage.StorageId;
import com.mibetro.corrigonet.wo.WorkOrderManager;

import java.io.Serializable;

public class GpsRequestData implements MibetroParcelable, Serializable {

    private final GpsReason _gpsReason;
    private final String _additionalMessage;
    private final StorageId _woStorageId;

    /**
     * Reads fields in the order writeToParcel writes them: reason, message, storage id.
     */
    public GpsRequestData(ParcelReader in) {
        _gpsReason = (GpsReason) in.readSerializable();
        _additionalMessage = in.readString();
        _woStorageId = (StorageId) in.readSerializable();
    }

    public GpsRequestData(GpsReason gpsReason) {
        // No extra message and no work order, so getWoStorageId returns null.
        this(gpsReason, null, null);
    }

    public GpsRequestData(GpsReason gpsReason, String additionalMessage, StorageId woStorageId) {
        _gpsReason = gpsReason;
        _additionalMessage = additionalMessage;
        _woStorageId = woStorageId;
    }

    public StorageId getWoStorageId() {
        return _woStorageId;
    }

    public GpsReason getGpsReason() {
        return _gpsReason;
    }

    public String getReasonCode() {
        return String.valueOf(_gpsReason.getReasonId());
    }

    public LS getReasonRef(WorkOrderManager woManager) {
        // Builds text such as "1234: Started - note": the work order number prefix only when a
        // storage id is set, then the title, then " - message" only when the message is not empty.
        LS reason = LS.EMPTY_STRING;
        if (_woStorageId != null) {
            // The work order for this id must be known to the manager, since its number is read
            // straight from the lookup result.
            String woNumber = woManager.getAnyWoByStorageId(_woStorageId).getNumber();
            reason = LS.concat(reason, LS.fromString(woNumber + ": "));
        }
        reason = LS.concat(reason, _gpsReason.getTitle());
        if (!Tools.isEmpty(_additionalMessage)) {
            reason = LS.concat(reason, LS.fromString(" - " + _additionalMessage));
        }
        return reason;
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        dest.writeSerializable(_gpsReason);
        dest.writeString(_additionalMessage);
        dest.writeSerializable(_woStorageId);
    }
}
