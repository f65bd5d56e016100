/*
 * Requests the work orders available for one user's timecard on a given day, returned as a list of
 * TimecardWorkOrder items.
 */
package com.mibetro.corrigonet.timecard;

import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.messages.SimpleOnlineListMessage;

/**
 * Returns Timecard WO List from the server
 */
public class TimecardWOListMessage extends SimpleOnlineListMessage<TimecardWorkOrder> {

    private final long _date;
    private final int _userId;

    public TimecardWOListMessage(int userId, long date) {
        super("tw", TimecardWorkOrder.class, "w");
        _userId = userId;
        _date = date;
    }

    @Override
    public void fillRequest(XmlRequest request) {
        super.fillRequest(request);
        // Date and user id are added after the base request fields, in the same way as
        // TimecardListMessage.
        request.attributeLocalTime("d", _date);
        request.attribute("xe", _userId);
    }
}
