/*
 * A work order send message that extends BaseWONMessage with a warranty flag and an optional
 * not-to-exceed amount. Both go into the request after the base attributes and into the parcel
 * after the base fields. On a response, the work order additionally receives the provider's work
 * order number from the pn attribute.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.storage.StorageId;

import java.math.BigDecimal;

public class SendWOMessage extends BaseWONMessage {
    private final boolean _isCoveredByWarranty;
    private final BigDecimal _nte;

    /**
     * Reads the warranty flag, then the amount, after the base fields, mirroring writeToParcel.
     */
    private SendWOMessage(ParcelReader in) {
        super(in);
        _isCoveredByWarranty = in.readBool();
        _nte = (BigDecimal)in.readSerializable();
    }

    public SendWOMessage(StorageId woStorageId, int assigneeId, long serverTimestamp, String comment,
            boolean isCoveredByWarranty, BigDecimal nte) {
		super(woStorageId, assigneeId, serverTimestamp, comment);
		_isCoveredByWarranty = isCoveredByWarranty;
		_nte = nte;
    }

    @Override
    protected String getTagName() {
        return "ws";
    }

    @Override
    protected void fillRequest(XmlRequest request) {
        super.fillRequest(request);
        // The warranty flag is always sent, even when false.
        request.attribute("w", _isCoveredByWarranty);
        // The nte attribute is omitted entirely when no amount is given.
        if (_nte != null) {
            // toPlainString avoids exponent notation. For example, 1E+3 is sent as "1000".
            request.attribute("nte", _nte.toPlainString());
        }
    }

    @Override
    protected void updateWorkOrder(WorkOrder workOrder, XmlResponseElement response) {
        super.updateWorkOrder(workOrder, response);
        // Runs after the base update so that this value is applied on top of it.
        workOrder.setProviderWoNumber(response.getAttributeValue("pn"));
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);
        dest.writeBool(_isCoveredByWarranty);
        dest.writeSerializable(_nte);
    }

}
