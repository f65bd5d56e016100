/*
 * Builds the "poll" request, which carries the device id and any pending error reports, and routes
 * each child of the server's reply. "p" elements pass their children to ServerUpdateHandlers
 * chosen by tag name, and "alert" elements go to the AlertHandler, but only when the element's uid
 * and c attributes match the current session's user and database. All handlers queue outgoing work
 * into one OfflineBatchSender that is flushed once after the loop, and onAlertsReceived fires
 * after that flush. Handlers must be registered through the setters before the response is
 * handled.
 */
package com.mibetro.corrigonet.poll;

import com.mibetro.common.ErrorReporter;
import com.mibetro.common.Log;
import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.queue.BaseSingleMessage;
import com.mibetro.common.queue.IOfflineBatchSender;
import com.mibetro.common.queue.OfflineBatchSender;
import com.mibetro.corrigonet.jcservice.Session;

import java.util.HashMap;
import java.util.Map;

public class PollMessage extends BaseSingleMessage {

    /**
     * Keyed by the tag name of each child of a "p" element; registering the same key again
     * replaces the earlier handler.
     */
    private final Map<String, ServerUpdateHandler> _serverUpdateHandlers;
    private AlertHandler _alertHandler;
    /**
     * Only assigned in fillRequest, so it stays null if a response is handled without a request
     * having been filled.
     */
    private ErrorReporter _errorReporter;

    public PollMessage() {
        _serverUpdateHandlers = new HashMap<String, ServerUpdateHandler>();
    }

    protected String getTagName() {
        return "poll";
    }

    protected void fillRequest(XmlRequest request) {
        Session session = getContext().getSession();
        if (session != null) {
            // Without a session the request goes out with no "d" device attribute.
            request.attribute("d", session.getCredentials().getDeviceId());
        }
        _errorReporter = new ErrorReporter(getContext().getAndroidContext());
        _errorReporter.fillRequest(request);
    }

    public void handleResponse(XmlResponseElement response) {
        super.handleResponse(response);

        if (_errorReporter != null) {
            // Errors are cleared only once a reply arrives, so a request that gets no answer
            // leaves them for the next one.
            _errorReporter.resetErrors();
        }

        // One sender is shared by every handler in this response, so all their queued messages go
        // out together in the single flush below.
        OfflineBatchSender batchSender = new OfflineBatchSender(getContext().getMessageManager());
        boolean wereAlerts = false;
        for (XmlResponseElement child : response.getChildren()) {
            String childName = child.getName();
            if ("p".equals(childName)) {
                if (checkUserAndCompany(child)) {
                    processServerUpdates(batchSender, child);
                }
            } else if ("alert".equals(childName)) {
                if (checkUserAndCompany(child)) {
                    processAlert(batchSender, child);
                    // Becomes true only if a handler actually received an alert, and the |= keeps
                    // it true for the rest of the loop.
                    wereAlerts |= _alertHandler != null;
                }
            } else {
                Log.d(TAG, "Unexpected tag '" + childName + "'");
            }
        }
        // Flushed before onAlertsReceived, so the handler is notified after everything queued for
        // this response has been passed on.
        batchSender.flush();
        if (wereAlerts) {
            // Only reachable when processAlert ran with a non-null handler, since wereAlerts is
            // set only after checkUserAndCompany passes and only when an alert handler is set.
            _alertHandler.onAlertsReceived();
        }
    }

    private void processAlert(IOfflineBatchSender batchSender, XmlResponseElement alertResponse) {
        if (_alertHandler != null) {
            String woItemIdString = alertResponse.getAttributeValue("woid");
            // A missing "woid" gives 0; a non-numeric value makes Integer.parseInt throw
            // NumberFormatException.
            int woItemId = (woItemIdString == null) ? 0 : Integer.parseInt(woItemIdString);
            String woIItemNumber = alertResponse.getAttributeValue("wonum");
            int alertTypeId = alertResponse.getIntAttribute("atid");
            int employeeId = alertResponse.getIntAttribute("eid");
            String alertText = alertResponse.nextText();
            _alertHandler.handle(batchSender, woItemId, woIItemNumber, alertTypeId, employeeId, alertText);
        }
    }

    private boolean checkUserAndCompany(XmlResponseElement response) {
        boolean eventForCurrentUserAndCompany = false;
        Session session = getContext().getSession();
        if (session != null) {
            int userId = response.getIntAttribute("uid");
            int companyId = response.getIntAttribute("c");

            // Both ids must match: with session user 5 and database 12, an element with uid=5 and
            // c=7 returns false and is skipped. With no session, every element is skipped.
            if (session.getUserId() == userId && session.getDatabaseId() == companyId) {
                eventForCurrentUserAndCompany = true;
            }
        }
        return eventForCurrentUserAndCompany;
    }

    private void processServerUpdates(IOfflineBatchSender batchSender, XmlResponseElement p) {
        final String tagName = "p";

        p.requireStartTag(tagName);

        for (XmlResponseElement child : p.getChildren()) {
            String childTagName = child.getName();
            ServerUpdateHandler handler = _serverUpdateHandlers.get(childTagName);
            if (handler != null) {
                handler.handleEvent(batchSender, child);
            } else {
                // An update kind with no registered handler is logged and skipped, and its
                // siblings are still processed.
                Log.d(TAG, "Unknown update kind '" + childTagName + "'");
            }
        }
    }

    public void setServerUpdateHandler(String updateKind, ServerUpdateHandler handler) {
        _serverUpdateHandlers.put(updateKind, handler);
    }

    public void setAlertHandler(AlertHandler alertHandler) {
        this._alertHandler = alertHandler;
    }
}
