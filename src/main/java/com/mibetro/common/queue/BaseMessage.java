/*
 * Builds the XML request for one server message and handles a server failure for it. getRequest
 * wraps the content written by a subclass's fillRequest in the tag from getTagName and keeps the
 * logged form of the XML. handleError clears the dependent work order's server-error state and,
 * when that work order exists on the server, queues a fresh details message for it. The context is
 * injected through setContext and must be set before handleError or a subclass's fillRequest uses
 * it.
 */
package com.mibetro.common.queue;

import com.mibetro.common.Log;
import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.storage.StorageId;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.queue.ServerFailureException;
import com.mibetro.corrigonet.wo.WODetailsMessage;
import com.mibetro.corrigonet.wo.WorkOrder;

public abstract class BaseMessage implements Message {

    /**
     * Log tag taken from the concrete subclass name.
     */
    protected final String TAG = getClass().getSimpleName();

    // This is not serializable within message. It is injected by context.
    protected transient MibetroContext _context;
    /**
     * Null until getRequest has run once.
     */
    private String _xmlForLogging;

    @Override
    public final void setContext(MibetroContext context) {
        _context = context;
    }

    protected final MibetroContext getContext() {
        return _context;
    }

    public final String getXmlForLogging() {
        return _xmlForLogging;
    }

    /**
     * Each call builds a new request and overwrites the stored logging XML.
     */
    public final XmlRequest getRequest() {
        String tag = getTagName();
        XmlRequest request = new XmlRequest();
        request.startTag(tag);
        fillRequest(request);
        request.endTag(tag);
        request.endDocument();
        _xmlForLogging = request.getXmlForLogging();
        return request;
    }

    protected abstract void fillRequest(XmlRequest request);

    /**
     * Does nothing for messages with no dependent work order.
     */
    public void handleError(ServerFailureException sfe) {
        StorageId woStorageId = getDependentWOStorageId();
        if (woStorageId != null) {
            _context.getWorkOrderManager().clearWoOnServerError(woStorageId);
            WorkOrder wo = _context.getWorkOrderManager().getAnyWoByStorageId(woStorageId);
            if (wo != null && wo.isCreatedOnServer()) {
                WODetailsMessage woDetailsMessage = new WODetailsMessage(woStorageId, true);
                woDetailsMessage.setContext(_context);
                Log.d(TAG, "Send wo details message after error: " + woDetailsMessage.getXmlForLogging());
                _context.getMessageManager().sendMessage(woDetailsMessage);
            }
            else {
                Log.d(TAG, "Skip wo details message after error for new WO");
            }
        }
    }

    public void setBinaryResponse(byte[] binaryData) {
        if (binaryData != null) {
            Log.i(TAG, "Got response binary data of size " + binaryData.length);
        }
    }

    public boolean prohibitSequenceNumbers() {
        return false;
    }

    protected abstract String getTagName();
}
