/*
 * Service-fee holder that adds the price-list item id and name and the fee's sub-category to the
 * description holder. Values come from a stored WOServiceFee or from a price-list search result in
 * an intent. They are written back to the cost and to parcels.
 */
package com.mibetro.corrigonet.ui.wo.costs;

import android.content.Intent;

import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.wo.CostCategory;
import com.mibetro.corrigonet.wo.WOServiceFee;

import java.math.BigDecimal;

public class WOServiceFeeDataHolder extends WOMoneyCostDataHolder<WOServiceFee> {
    private int _itemId;
    private String _itemName;

    /**
     * Category of the fee, taken from the price-list item's type and stored with the cost as its
     * sub-type.
     */
    private CostCategory _subType;

    public WOServiceFeeDataHolder() {
    }

    /**
     * Reads after the base and description fields, in the order writeToParcel writes: item id,
     * item name, then sub-type.
     */
    public WOServiceFeeDataHolder(ParcelReader reader) {
        super(reader);
        _itemId = reader.readInt();
        _itemName = reader.readString();
        _subType = (CostCategory) reader.readSerializable();
    }

    @Override
    public void updateFromCost(final WOServiceFee cost) {
        super.updateFromCost(cost);
        _itemId = cost.getPriceListItemId();
        _itemName = cost.getPriceListItemName();
        _subType = cost.getSubType();
    }

    @Override
    public void updateFromIntent(Intent i) {
        super.updateFromIntent(i);
        // Expects a priceListItem extra. The item sets the id, name, price and sub-type, quantity
        // resets to 1, and the item's string value overwrites the description.
        PriceListSearchListModel.PriceListItem item = IntentHelper.getParcelableExtra(i, "priceListItem");

        setItemId(item.getServerId());
        setItemName(item.getName());
        setQuantity(BigDecimal.ONE);
        setPrice(item.getPrice());
        setSubType(item.getType());
        setDescription(item.getStringValue());
    }

    @Override
    public void writeToParcel(final ParcelWriter dest) {
        super.writeToParcel(dest);
        dest.writeInt(_itemId);
        dest.writeString(_itemName);
        dest.writeSerializable(_subType);
    }

    @Override
    public void fillCost(WOServiceFee cost) {
        super.fillCost(cost);
        cost.setPriceListItemId(_itemId);
        cost.setPriceListItemName(_itemName);
        cost.setSubType(_subType);
    }

    public int getItemId() {
        return _itemId;
    }

    public void setItemId(final int productId) {
        _itemId = productId;
    }

    public String getItemName() {
        return _itemName;
    }

    public void setItemName(String productName) {
        _itemName = productName;
    }

    public CostCategory getSubType() {
        return _subType;
    }

    public void setSubType(CostCategory subType) {
        _subType = subType;
    }
}
