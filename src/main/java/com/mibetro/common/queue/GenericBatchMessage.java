/*
 * Sends several messages as one request and splits the reply among them. fillRequest nests each
 * child's request under the batch tag in list order, and handleResponse pairs the reply's children
 * with the messages in that same order, so the server must answer with one child per message.
 * Failure texts from all failing children are joined into one description, which is what the batch
 * itself reports and keeps in its parcel.
 */
package com.mibetro.common.queue;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.jcservice.JCServiceException;
import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.jcservice.XsCode;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.storage.StorageId;
import com.mibetro.corrigonet.queue.ServerFailureException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class GenericBatchMessage<MessageT extends Message> extends BaseMessage {

    /*
     * This is the tag used for the batch request and response messages.
     */
    public static final String BATCH_TAG = "b";

    /**
     * Children in send order; this order must match the order of the reply's children.
     */
    protected List<MessageT> _messages = new ArrayList<MessageT>();

    /**
     * Joined failure text built up by handleResponse.
     */
    private LS _errorDescription = LS.EMPTY_STRING;

    protected GenericBatchMessage() {

    }

    // Deserialize properties which are common for all messages here
    protected GenericBatchMessage(ParcelReader in) {
        _errorDescription = (LS) in.readSerializable();
    }

    // Serialize properties which are common for all messages here
    protected void writeToParcel(ParcelWriter dest) {
        dest.writeSerializable(_errorDescription);
    }

    public void addMessage(MessageT message) {
        _messages.add(message);
    }

    public final boolean isEmpty() {
        return _messages.size() == 0;
    }

    public final int getMessagesCount() {
        return _messages.size();
    }

    /**
     * True if any child needs a secure request.
     */
    public boolean shouldForceSecure() {
        boolean result = false;
        for (MessageT message : _messages) {
            if (message.shouldForceSecure()) {
                result = true;
                break;
            }
        }

        return result;
    }

    @Override
    protected final String getTagName() {
        return BATCH_TAG;
    }

    @Override
    protected final void fillRequest(XmlRequest request) {
        for (MessageT message : _messages) {
            // Children get the batch's context so they can use it while filling their requests.
            message.setContext(getContext());
            try {
                request.addChild(message.getRequest());
            } catch (RuntimeException ex) {
                // Logs which child failed, then rethrows so the whole batch fails.
                Log.e(TAG, "Failed to add XML for message " + message, ex);
                throw ex;
            }
        }
    }

    @Override
    public void handleResponse(XmlResponseElement response)
            throws ServerFailureException {
        response.requireStartTag(BATCH_TAG);
        ServerFailureException serverFailureExceptionToThrow = null;
        try {
            Set<StorageId> failedWOs = new HashSet<StorageId>();
            Iterator<XmlResponseElement> xmlChildren = response.getChildren().iterator();
            // Each message consumes the next reply child even when it is skipped, which keeps the
            // pairing aligned.
            for (MessageT message : _messages) {
                XmlResponseElement childResponse = xmlChildren.next();
                StorageId dependentWOStorageId = message.getDependentWOStorageId();
                // Once a message for a work order fails, later messages for it are skipped: if
                // work order A fails at position 1, A's message at position 3 is not handled.
                if (dependentWOStorageId != null
                        && failedWOs.contains(dependentWOStorageId)) continue;
                ServerFailureException sfe = parseMessageXsCode(childResponse);
                if (sfe == null) {
                    message.handleResponse(childResponse);
                } else {
                    // Only the first failure is kept to be thrown and only that message's
                    // handleError runs; later failures only add their text.
                    if (serverFailureExceptionToThrow == null) {
                        serverFailureExceptionToThrow = sfe;
                        message.handleError(sfe);
                    }
                    failedWOs.add(dependentWOStorageId);
                    LS errorDescription = message.getErrorDescription(sfe);
                    if (!Tools.isEmpty(errorDescription)) {
                        if (_errorDescription == null) {
                            _errorDescription = errorDescription;
                        } else {
                            _errorDescription = LS.concat(_errorDescription, LS.NEW_LINE,
                                    errorDescription);
                        }
                    }
                }

            }
        } finally {

            // The first failure is thrown after every child was visited, so successful children
            // have already been handled.
            if (serverFailureExceptionToThrow != null) {
                throw serverFailureExceptionToThrow;
            }
        }
    }

    public final LS getErrorDescription(ServerFailureException sfe) {
        return _errorDescription;
    }

    /**
     * Both success codes count as success; any other code becomes a failure carrying that code.
     */
    private static ServerFailureException parseMessageXsCode(
            XmlResponseElement response) throws JCServiceException {
        XsCode xs = response.getXsResult();
        return xs == XsCode.SUCCESS || xs == XsCode.SUCCESS_CONTENT_OUT_OF_SYNC ? null
                : new ServerFailureException(xs);
    }

    /**
     * Returns the first non-null work order ID among the children, in list order, or null for an
     * empty batch or one with no ID.
     */
    public StorageId getDependentWOStorageId() {
        for (MessageT msg : _messages) {
            msg.setContext(getContext());
            StorageId dependentWOStorageId = msg.getDependentWOStorageId();
            if (dependentWOStorageId != null) {
                return dependentWOStorageId;
            }
        }
        return null;
    }

}
