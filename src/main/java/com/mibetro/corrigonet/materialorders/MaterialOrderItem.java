/*
 * Holds one line of a material order, filled from a server XML element and carried between
 * components by parcel. The private reader constructor must read in the same order that
 * writeToParcel writes.
 */
package com.mibetro.corrigonet.materialorders;

import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

import java.math.BigDecimal;

public class MaterialOrderItem extends BaseOnlineListDataObject {

    private String _productCode;
    private int _quantity;
    private BigDecimal _price;
    private boolean _isReceived;

    public MaterialOrderItem() {
    }

    /**
     * The order must mirror writeToParcel: base fields, product code, quantity, price, then the
     * received flag. Otherwise later fields are misread.
     */
    private MaterialOrderItem(ParcelReader in) {
        super(in);
        _productCode = in.readString();
        _quantity = in.readInt();
        _price = (BigDecimal) in.readSerializable();
        _isReceived = in.readBool();
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);
        dest.writeString(_productCode);
        dest.writeInt(_quantity);
        dest.writeSerializable(_price);
        dest.writeBool(_isReceived);
    }

    @Override
    public void parseFromXml(XmlResponseElement response) {
        super.parseFromXml(response);
        _productCode = response.getAttributeValue("c");
        // Unlike MaterialOrder, these reads pass no default value, so the result for a missing
        // attribute is whatever XmlResponseElement returns.
        _quantity = response.getIntAttribute("qo");
        _price = response.getDecimalAttribute("p");
        _isReceived = response.getBoolAttribute("r");
    }
    
    public String getProductCode(){
        return _productCode;
    }
    
    public int getQuantity() {
        return _quantity;
    }
    
    public BigDecimal getPrice() {
        return _price;
    }
    
    public boolean isReceived() {
        return _isReceived;
    }
}
