/*
 * Requests one user's timecard entries for a given day as an online list of TimecardRecord items,
 * and also captures the day's status from the response. fillRequest adds the date and user id to
 * the base request, and handleCustomResponseAttributes stores the status that getTimecardStatus
 * returns.
 */
package com.mibetro.corrigonet.timecard;

import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.messages.SimpleOnlineListMessage;

public class TimecardListMessage extends SimpleOnlineListMessage<TimecardRecord> {

    private final long _date;
    private final int _userId;
    private TimecardStatus _timecardStatus;

    public TimecardListMessage(Class<TimecardRecord> clazz, int userId, long date) {
        super("td", clazz, "tc");
        _userId = userId;
        _date = date;
    }

    @Override
    public void fillRequest(XmlRequest request) {
        super.fillRequest(request);
        request.attributeLocalTime("d", _date);
        request.attribute("xe", _userId);
    }

    @Override
    public void handleCustomResponseAttributes(XmlResponseElement response) {
        super.handleCustomResponseAttributes(response);

        // Stays null until a response is handled; an s value matching no TimecardStatus makes
        // fromInt throw.
        _timecardStatus = TimecardStatus.fromInt(response.getIntAttribute("s"));
    }

    public TimecardStatus getTimecardStatus() {
        return _timecardStatus;
    }
}
