/*
 * Holds one stock location of a product as sent by the server: a location bin id ("a"), quantity
 * ("q"), price ("p") and a flag ("n") saying whether negative quantity is allowed. Quantity and
 * price go into the parcel as strings and are rebuilt with new BigDecimal, so both must be
 * non-null when writeToParcel runs, since calling toString on null throws. The parcel constructor
 * reads fields in exactly the order writeToParcel writes them.
 */
package com.mibetro.corrigonet.ui.wo.costs;

import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

import java.math.BigDecimal;

public class ProductLocation extends BaseOnlineListDataObject {
    private int _locationBinId;
    private BigDecimal _quantity;
    private BigDecimal _price;
    private boolean _isNegativeQuantityAllowed;

    public ProductLocation() {
    }

    public ProductLocation(ParcelReader in) {
        super(in);
        _locationBinId = in.readInt();
        // BigDecimal.toString and new BigDecimal(String) round-trip exactly, scale included, so
        // "12.50" comes back as 12.50 and not 12.5.
        _quantity = new BigDecimal(in.readString());
        _price = new BigDecimal(in.readString());
        _isNegativeQuantityAllowed = in.readBool();
    }

    public void parseFromXml(XmlResponseElement response) {
        super.parseFromXml(response);
        _locationBinId = response.getIntAttribute("a");
        _quantity = response.getDecimalAttribute("q");
        _price = response.getDecimalAttribute("p");
        _isNegativeQuantityAllowed = response.getBoolAttribute("n");
    }

    public void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);
        dest.writeInt(_locationBinId);
        dest.writeString(_quantity.toString());
        dest.writeString(_price.toString());
        dest.writeBool(_isNegativeQuantityAllowed);
    }

    public BigDecimal getQuantity() {
        return _quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        _quantity = quantity;
    }

    public BigDecimal getPrice() {
        return _price;
    }

    public void setPrice(BigDecimal price) {
        _price = price;
    }

    public int getLocationBinId() {
        return _locationBinId;
    }

    public void setLocationBinId(int locationBinId) {
        _locationBinId = locationBinId;
    }

    public boolean isNegativeQuantityAllowed() {
        return _isNegativeQuantityAllowed;
    }

    public void setNegativeQuantityAllowed(boolean negativeQuantityAllowed) {
        _isNegativeQuantityAllowed = negativeQuantityAllowed;
    }
}
