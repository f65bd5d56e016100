/*
 * An offline, queued request that sets the status of one material order. It is written as a "uo"
 * element with the order id and the status id under "xo", the same attribute MaterialOrder reads
 * its status from. The parcel constructor must read fields in the order writeToParcel writes them.
 */
package com.mibetro.corrigonet.materialorders;

import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.queue.BaseOfflineMessage;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

public class OrderUpdateMessage extends BaseOfflineMessage {
    private static final String TAG_NAME = "uo";

    private final int _orderId;
    private final OrderStatus _orderStatus;

    protected OrderUpdateMessage(ParcelReader in) {
        super(in);
        _orderId = in.readInt();
        _orderStatus = (OrderStatus) in.readSerializable();
    }
    
    public OrderUpdateMessage(int orderId, OrderStatus orderStatus) {
        _orderId = orderId;
        _orderStatus = orderStatus;
    }

    @Override
    protected String getTagName() {
        return TAG_NAME;
    }

    @Override
    protected void fillRequest(XmlRequest request) {
        request.attribute("id", _orderId);
        // Sends the numeric id rather than the enum name. _orderStatus must be non-null here.
        request.attribute("xo", _orderStatus.getStatusId());
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);
        dest.writeInt(_orderId);
        dest.writeSerializable(_orderStatus);
    }
}
