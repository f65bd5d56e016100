/*
 * Summary of an upload that was split into chunks: how many chunks and under which sequence id. It
 * is written into the parent request in one of two forms.
 */
package com.mibetro.common.messages.chunks;

import com.mibetro.common.jcservice.XmlRequest;

import java.io.Serializable;

public class ChunksInfo implements Serializable {
    private final int _chunksCount;
    private final String _sequenceId;
    private final KnownMimeType _mimeType;

    public ChunksInfo(int chunksCount, String sequenceId, KnownMimeType mimeType) {
        _chunksCount = chunksCount;
        _sequenceId = sequenceId;
        _mimeType = mimeType;
    }

    /**
     * Also writes the MIME string, under an attribute name the caller chooses.
     */
    public void fillRequest6x(XmlRequest xmlRequest, String mimeTypeAttributeName) {
        xmlRequest.attribute("sid", _sequenceId);
        xmlRequest.attribute("ssz", _chunksCount);
        xmlRequest.attribute(mimeTypeAttributeName, _mimeType.getStringValue());
    }

    /**
     * Same as fillRequest6x, but without any MIME type.
     */
    public void fillRequest7x(XmlRequest xmlRequest) {
        xmlRequest.attribute("sid", _sequenceId);
        xmlRequest.attribute("ssz", _chunksCount);
    }
}
