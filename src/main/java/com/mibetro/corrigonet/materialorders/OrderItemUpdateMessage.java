/*
 * An offline, queued request that reports the price and received quantity of one order item.
 * fillRequest writes it as an "uoi" element. It is stored through writeToParcel and restored
 * through the parcel constructor, which must keep the same field order.
 */
package com.mibetro.corrigonet.materialorders;

import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.queue.BaseOfflineMessage;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

import java.math.BigDecimal;

public class OrderItemUpdateMessage extends BaseOfflineMessage {
    private static final String TAG_NAME = "uoi";

    private final int _orderId;
    private final int _orderItemId;
    private final BigDecimal _price;
    private final int _quantityReceived;

    /**
     * Reads in the order writeToParcel writes: base fields, order id, item id, price, then
     * quantity received.
     */
    protected OrderItemUpdateMessage(ParcelReader in) {
        super(in);
        _orderId = in.readInt();
        _orderItemId = in.readInt();
        _price = (BigDecimal)in.readSerializable();
        _quantityReceived = in.readInt();
    }
    
    public OrderItemUpdateMessage(int orderId, int orderItemId, BigDecimal price, int quantityReceived) {
        _orderId = orderId;
        _orderItemId = orderItemId;
        _price = price;
        _quantityReceived = quantityReceived;
    }

    @Override
    protected String getTagName() {
        return TAG_NAME;
    }

    @Override
    protected void fillRequest(XmlRequest request) {
        // The item's own id goes under "id" and its order's id under "pid".
        request.attribute("id", _orderItemId);
        request.attribute("pid", _orderId);
        // toPlainString avoids exponent form; for example, a BigDecimal of 1E+2 is sent as "100".
        // _price must be non-null here.
        request.attribute("p", _price.toPlainString());
        request.attribute("qr", _quantityReceived);
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);
        dest.writeInt(_orderId);
        dest.writeInt(_orderItemId);
        dest.writeSerializable(_price);
        dest.writeInt(_quantityReceived);
    }
}
