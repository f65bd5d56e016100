/*
 * Builds one request under the tag "ai" that inserts, updates or deletes an attribute of a given
 * asset on the server, and keeps the cid and server id the server returns.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.queue.BaseSingleMessage;
import com.mibetro.corrigonet.data.Operation;

public class AssetAttributeMessage extends BaseSingleMessage {
    private final Operation _operation;
    private final AssetAttribute _attribute;
    private final int _assetId;
    private int _cid;
    private int _serverId;

    public AssetAttributeMessage(Operation operation, int assetId, AssetAttribute attribute) {
        _operation = operation;
        _attribute = attribute;
        _assetId = assetId;
    }

    @Override
    protected String getTagName() {
        return "ai";
    }

    @Override
    protected void fillRequest(XmlRequest request) {
        request.attribute("rs", _operation.toString());
        request.attribute("pid", _assetId);
        // An insert has no server id yet and sends -1; updates and deletes send the attribute's
        // existing server id.
        request.attribute("id", _operation == Operation.INSERT ? -1 : _attribute.getServerId());
        // A delete sends only the operation, parent, id and cid, without the metadata id or value.
        if (_operation != Operation.DELETE) {
            request.attribute("xa", _attribute.getMetaDataId());
            request.attribute("v", _attribute.getValue());
        }
        request.attribute("cid", _attribute.getCid());
    }

    @Override
    public void handleResponse(XmlResponseElement response) {
        super.handleResponse(response);
        // After a delete nothing is read, so getCid and getServerId keep returning 0.
        if (_operation != Operation.DELETE) {
            _cid = response.getIntAttribute("cid");
            _serverId = response.getIntAttribute("id");
        }
    }

    public int getCid() {
        return _cid;
    }

    public int getServerId() {
        return _serverId;
    }
}
