/*
 * Parses a material order details response. The base list message collects MaterialOrderItem
 * entries, and the attributes on the response element itself are parsed into the single
 * MaterialOrder this message holds.
 */
package com.mibetro.corrigonet.materialorders;

import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.messages.SimpleOnlineListMessage;

public class MaterialOrderDetailsMessage extends SimpleOnlineListMessage<MaterialOrderItem> {

    /**
     * Final and reused, so each handled response overwrites the fields of the same object that
     * getMaterialOrder returned.
     */
    private final MaterialOrder _materialOrder = new MaterialOrder();

    public MaterialOrderDetailsMessage() {
        super("o", MaterialOrderItem.class, "oi");
    }

    @Override
    public void handleCustomResponseAttributes(XmlResponseElement response) {
        super.handleCustomResponseAttributes(response);
        _materialOrder.parseFromXml(response);
    }

    public MaterialOrder getMaterialOrder() {
        return _materialOrder;
    }
}
