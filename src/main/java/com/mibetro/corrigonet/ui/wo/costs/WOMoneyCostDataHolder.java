/*
 * Extends the base cost holder with a description, which maps to the cost's displayable name and
 * is parceled after the base fields.
 */
package com.mibetro.corrigonet.ui.wo.costs;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.corrigonet.wo.WOMoneyCost;

public class WOMoneyCostDataHolder<T extends WOMoneyCost> extends BaseWOMoneyCostDataHolder<T> {
    private String _description;

    public WOMoneyCostDataHolder() {
    }

     /**
      * Must read in the same order writeToParcel writes: the base fields first, then the
      * description. Subclasses append their own fields after it.
      */
     public WOMoneyCostDataHolder(ParcelReader reader) {
        super(reader);
        _description = reader.readString();
    }

    @Override
    public void writeToParcel(final ParcelWriter dest) {
        super.writeToParcel(dest);
        dest.writeString(_description);
    }

    @Override
    public void updateFromCost(final T cost) {
        super.updateFromCost(cost);
        _description = cost.getDisplayableName();
    }

    @Override
    public void fillCost(T cost) {
        super.fillCost(cost);
        cost.setDisplayableName(_description);
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }
}
