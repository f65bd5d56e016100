/*
 * Holds a money cost's quantity and price while it is being edited. It is seeded from a stored
 * cost or from defaults, written back through fillCost, and parceled as plain-string decimals.
 */
package com.mibetro.corrigonet.ui.wo.costs;

import android.content.Intent;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.corrigonet.wo.WOMoneyCost;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class BaseWOMoneyCostDataHolder<T extends WOMoneyCost> extends BaseDataHolder {

    private BigDecimal _quantity;
    private BigDecimal _price;

    public BaseWOMoneyCostDataHolder() {
    }

    public BaseWOMoneyCostDataHolder(ParcelReader in) {
        super(in);
        // Reads quantity before price, the same order writeToParcel uses.
        _quantity = new BigDecimal(in.readString());
        _price = new BigDecimal(in.readString());
    }

    public void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);
        // toPlainString writes decimals without exponent notation, for example 1E+3 becomes
        // "1000".
        dest.writeString(_quantity.toPlainString());
        dest.writeString(_price.toPlainString());
    }

    public void updateFromCost(T cost) {
        _quantity = cost.getQuantity();
        _price = cost.getPrice();
    }

    public void updateFromIntent(Intent intent) {
        _price = BigDecimal.ZERO;
        _quantity = BigDecimal.ONE;
    }

    public void fillCost(T cost) {
        cost.setQuantity(_quantity);
        cost.setPrice(_price);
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
    
    public BigDecimal getAmount() {
        // Amount is quantity times price rounded half-up to 2 places, so 1.5 times 0.333 gives
        // 0.4995, which becomes 0.50. It is zero if either value is null.
        return _quantity!=null && _price!=null
            ? _quantity.multiply(_price).setScale(2, RoundingMode.HALF_UP) 
            : BigDecimal.ZERO;
    }    
}
