/*
 * Holds the editable state of a material cost on top of the base money-cost fields: the product,
 * the stock location and bin ids, and the ProductLocation object used for stock checks. It copies
 * values to and from a WOMaterialCost, takes search results carried by an intent, and survives
 * parceling.
 */
package com.mibetro.corrigonet.ui.wo.costs;

import android.content.Intent;

import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.wo.WOMaterialCost;

import java.math.BigDecimal;

public class WOMaterialCostDataHolder extends BaseWOMoneyCostDataHolder<WOMaterialCost> {
    /**
     * Not copied to or from the cost; only the location and bin ids are. updateFromCost leaves
     * this field as it was, so it changes only through a search result or setLocation.
     */
    private ProductLocation _location;
    private int _locationId;
    private int _productId;
    private String _productName;
    private int _locationBinId;
    
    public WOMaterialCostDataHolder() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: product id, name, location id,
     * bin id, then the location. Changing one side requires changing the other.
     */
    public WOMaterialCostDataHolder(ParcelReader reader) {
        super(reader);
        _productId = reader.readInt();
        _productName = reader.readString();
        _locationId = reader.readInt();
        _locationBinId = reader.readInt();
        _location = (ProductLocation) reader.readMibetroParcelable();
    }

    @Override
    public void updateFromCost(final WOMaterialCost cost) {
        super.updateFromCost(cost);
        _productId = cost.getProductId();
        _productName = cost.getDisplayableName();
        _locationId = cost.getLocationId();
        _locationBinId = cost.getLocationBinId();
    }

    @Override
    public void updateFromIntent(Intent i) {
        super.updateFromIntent(i);
        // The location is replaced by whatever the extra yields. When a location was picked,
        // quantity resets to 1, and the price, location id and bin id are taken from it, so
        // picking a location discards the quantity and price entered before.
        _location = IntentHelper.getParcelableExtra(i, "location");
        if (_location != null) {
            setQuantity(BigDecimal.ONE);
            setPrice(_location.getPrice());
            setLocationId(_location.getServerId());
            setLocationBinId(_location.getLocationBinId());
        }
        // A product result sets the id and uses the list item's string value as the product name.
        BaseOnlineListDataObject product = IntentHelper.getParcelableExtra(i, "product");
        if (product != null) {
            setProductId(product.getServerId());
            setProductName(product.getStringValue());
        }
    }

    @Override
    public void writeToParcel(final ParcelWriter dest) {
        super.writeToParcel(dest);
        dest.writeInt(_productId);
        dest.writeString(_productName);
        dest.writeInt(_locationId);
        dest.writeInt(_locationBinId);
        dest.writeMibetroParcelable(_location);
    }

    @Override
    public void fillCost(WOMaterialCost cost) {
        super.fillCost(cost);
        // The product name is stored as the cost's displayable name, which updateFromCost reads
        // back.
        cost.setProductId(_productId);
        cost.setDisplayableName(_productName);
        cost.setLocationId(_locationId);
        cost.setLocationBinId(_locationBinId);
    }

    public ProductLocation getLocation() {
        return _location;
    }

    public void setLocation(final ProductLocation location) {
        _location = location;
    }

    public int getLocationId() {
        return _locationId;
    }

    public void setLocationId(int locationId) {
        _locationId = locationId;
    }

    public int getProductId() {
        return _productId;
    }

    public void setProductId(final int productId) {
        _productId = productId;
    }

    public String getProductName() {
        return _productName;
    }

    public void setProductName(String productName) {
        _productName = productName;
    }

    public int getLocationBinId() {
        return _locationBinId;
    }

    public void setLocationBinId(int locationBinId) {
        _locationBinId = locationBinId;
    }
}
