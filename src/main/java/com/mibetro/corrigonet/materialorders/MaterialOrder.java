/*
 * Holds one material order row parsed from a server XML element and carried between components
 * through the parcel writer and reader. The private reader constructor must read fields in the
 * same order writeToParcel writes them, after the base class fields.
 */
package com.mibetro.corrigonet.materialorders;

import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

public class MaterialOrder extends BaseOnlineListDataObject {
    private String _supplierName;
    private String _supplierOrderNumber;
    private String _deliveryDate;
    private OrderStatus _orderStatus;
    private boolean _canMarkAsReceived;
     
    public MaterialOrder() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: base fields, supplier name, order number,
     * delivery date, status, then the flag. Changing one side without the other misaligns every
     * later field.
     */
    private MaterialOrder(ParcelReader in) {
        super(in);
        _supplierName = in.readString();
        _supplierOrderNumber = in.readString();
        _deliveryDate = in.readString();
        _orderStatus = (OrderStatus) in.readSerializable();
        _canMarkAsReceived = in.readBool();
    }

    /**
     * This same attribute supplies the supplier name in parseFromXml.
     */
    @Override
    protected String getDisplayableNameAttribute() {
        return "s";
    }

    @Override
    public void parseFromXml(XmlResponseElement response) {
        // The supplier name is read from the displayable name attribute.
        super.parseFromXml(response);
        _supplierName = response.getAttributeValue(getDisplayableNameAttribute());
        _supplierOrderNumber = response.getAttributeValue("n");
        _deliveryDate = response.getAttributeValue("de");
        // A missing "xo" attribute defaults to 0 and maps to None. An id not defined in
        // OrderStatus maps to UNKNOWN.
        _orderStatus = OrderStatus.fromInt(response.getIntAttribute("xo", 0));
        // When "m" is absent, the order cannot be marked as received.
        _canMarkAsReceived = response.getBoolAttribute("m", false);
    }
    
    public String getSupplierName() {
        return _supplierName;
    }
    
    public String getOrderNumber() {
        return _supplierOrderNumber;
    }
    
    public OrderStatus getOrderStatus() {
        return _orderStatus;
    }
    
    public boolean canMarkAsReceived() {
        return _canMarkAsReceived;
    }
    
    public String getDeliveryDate() {
        return _deliveryDate;
    }
    
    public void setOrderStatus(OrderStatus orderStatus) {
        _orderStatus = orderStatus;
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);
        dest.writeString(_supplierName);
        dest.writeString(_supplierOrderNumber);
        dest.writeString(_deliveryDate);
        dest.writeSerializable(_orderStatus);
        dest.writeBool(_canMarkAsReceived);
    }
}
