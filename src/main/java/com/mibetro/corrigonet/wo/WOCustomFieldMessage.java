/*
 * Sends a WOCustomField change of the given Operation through WOChildUpdateMessage under the "cf"
 * tag, supplying only the field-specific XML.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.corrigonet.data.Operation;

public class WOCustomFieldMessage extends WOChildUpdateMessage<WOCustomField> {
    /**
     * Parcel restore constructor; the parent reads all the shared state.
     */
    @SuppressWarnings("unused")
    private WOCustomFieldMessage(ParcelReader in) {
        super(in);
    }

    public WOCustomFieldMessage(Operation operation, WOCustomField wocf) {
        super(operation, wocf, WOCustomField.class, "cf");
    }

    /**
     * Sends the descriptor id as "xd" and the value as "v", the same attributes that
     * WOCustomField.updateFromXml reads.
     */
    @Override
    protected void fillUpdateXml(WOCustomField wocf, XmlRequest request) {
        request.attribute("xd", wocf.getDescriptorId());
        request.attribute("v", wocf.getValue());
    }
}
