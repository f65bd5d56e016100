package com.mibetro.common.queue;

import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.localization.LS;
import com.mibetro.common.storage.StorageId;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.queue.ServerFailureException;

/**
 * Class represents one message sent to the server via HttpQueue
 */
public interface Message {

    /**
     * The context is not stored with the message, so it must be set again before the message is
     * built or handled.
     */
    public void setContext(MibetroContext context);

    public boolean shouldForceSecure();

    public void handleResponse(XmlResponseElement response) throws ServerFailureException;

    /**
     * Get localized error description.
     *
     * @param sfe {@link ServerFailureException}
     * @return localized error description
     */
    LS getErrorDescription(ServerFailureException sfe);

    /**
     * Returns this message as string for XML logging purposes
     *
     * @return message data
     */
    public String getXmlForLogging();

    /**
     * Return message request
     *
     * @return {@link XmlRequest}
     */
    public XmlRequest getRequest();

    /**
     * Returns storage ID of Work Order for which message was created
     *
     * @return storage ID or <code>null</code> if this message is not connected
     * to Work Order
     */
    public StorageId getDependentWOStorageId();

    /**
     * Called after a server failure so the message can react, for example by refreshing the
     * dependent work order.
     */
    public void handleError(ServerFailureException sfe);

    public void setBinaryResponse(byte[] binaryData);

    /**
     * When true, the request is sent with no sequence number at all.
     */
    public boolean prohibitSequenceNumbers();

}
