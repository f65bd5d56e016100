/*
 * A single server message with tag "abl" that carries the barcode and, when a work order storage
 * id is given, that work order's server id. Its response is parsed into an
 * AssetBarcodeLookupResult. Callers read that result through getLookupResult after the message has
 * been sent.
 */
package com.mibetro.corrigonet.ui.asset;

import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.queue.BaseSingleMessage;
import com.mibetro.common.storage.StorageId;

public class AssetBarcodeLookupMessage extends BaseSingleMessage {
    private AssetBarcodeLookupResult _lookupResult;
    private final String _barcode;
    private final StorageId _woId;

    public AssetBarcodeLookupMessage(String barcode, StorageId woId) {
        _barcode = barcode;
        _woId = woId;
    }

    @Override
    protected String getTagName() {
        return "abl";
    }

    @Override
    protected void fillRequest(XmlRequest request) {
        request.attribute("b", _barcode);
        // The work order attribute is added only when an id was given. The storage id is turned
        // into a server id through the work order manager at the moment the request is filled.
        if (_woId != null) {
            int woServerId = getContext().getWorkOrderManager().getAnyWoByStorageId(_woId).getServerId();
            request.attribute("xw", woServerId);
        }
    }

    @Override
    public void handleResponse(XmlResponseElement response) {
        super.handleResponse(response);
        // Parsing happens after the base class has handled the response.
        _lookupResult = new AssetBarcodeLookupResult(_barcode, response);
    }

    /**
     * Stays null until handleResponse has run.
     */
    public AssetBarcodeLookupResult getLookupResult() {
        return _lookupResult;
    }
}
