/*
 * A single request, tagged "ev", that checks whether an assignee is on vacation for a given work
 * order. It reads the vacation end date from the response as raw text.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.queue.BaseSingleMessage;

public class VacationCheckMessage extends BaseSingleMessage {
	private final int _woServerId;
	private final int _assigneeId;

	/**
	 * Stays null until a response is handled, and also when the response has no d attribute.
	 */
	private String _vacationEndDateString;

	public VacationCheckMessage(int woServerId, int assigneeId) {
		this._woServerId = woServerId;
		this._assigneeId = assigneeId;
	}

    @Override
    protected String getTagName() {
        return "ev";
    }

    @Override
    protected void fillRequest(XmlRequest request) {
        // The assignee goes in id and the work order server id goes in xw.
        request.attribute("id", _assigneeId);
        request.attribute("xw", _woServerId);
    }

    @Override
    public void handleResponse(XmlResponseElement response) {
		super.handleResponse(response);
		// Kept as the raw attribute string. No date parsing happens here.
		_vacationEndDateString = response.getAttributeValue("d");
		super.handleResponse(response);
	}

	public String getVacationEndDateString() {
		return _vacationEndDateString;
	}

}
