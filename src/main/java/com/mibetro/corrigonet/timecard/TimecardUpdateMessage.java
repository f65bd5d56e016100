/*
 * Queues a timecard insert, update or delete as an offline message that can be parcelled while
 * waiting and later written as a tc request element. The parcel constructor restores the base
 * state, then the operation, record and date, in the order writeToParcel writes them.
 */
package com.mibetro.corrigonet.timecard;

import com.mibetro.common.Tools;
import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.queue.BaseOfflineMessage;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.data.Operation;

/**
 * Updates timecard item
 */
public class TimecardUpdateMessage extends BaseOfflineMessage {

    private Operation _operation;
    private TimecardRecord _record;
    private long _date;

    private TimecardUpdateMessage(ParcelReader in) {
        super(in);
        _operation = (Operation) in.readSerializable();
        _record = (TimecardRecord) in.readMibetroParcelable();
        _date = in.readLong();
    }

    public TimecardUpdateMessage(Operation operation, TimecardRecord record, long date) {
        _operation = operation;
        _record = record;
        _date = date;
    }

    @Override
    protected String getTagName() {
        return "tc";
    }

    @Override
    protected void fillRequest(XmlRequest request) {
        request.attribute("rs", _operation.toString());
        // Inserts send -1 as the id because the record has no server id yet; an update of server
        // id 42 sends 42.
        request.attribute("id", _operation == Operation.INSERT ? -1 : _record.getServerId());
        // A delete sends only the operation and id; other operations also send labor code,
        // duration, date and comment, with the comment passed through Tools.nvl.
        if (_operation != Operation.DELETE) {
            request.attribute("xl",  _record.getLaborCodeId());
            request.attribute("l",  _record.getDuration());
            request.attributeLocalTime("d", _date);
            request.attribute("c",  Tools.nvl(_record.getComment()));
        }
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);

        dest.writeSerializable(_operation);
        dest.writeMibetroParcelable(_record);
        dest.writeLong(_date);
    }
}
