/*
 * Configures the generic money-cost editor for spot-purchase costs by handing a TypeInfo to the
 * superclass. TypeInfo supplies the cost category, cost class, data-holder class, unit-cost label
 * and a boolean flag, and it builds the WOSpotPurchaseCostMessage for an operation on a cost.
 */
package com.mibetro.corrigonet.ui.wo.costs;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.corrigonet.data.Operation;
import com.mibetro.corrigonet.wo.CostCategory;
import com.mibetro.corrigonet.wo.WOMoneyCostMessage;
import com.mibetro.corrigonet.wo.WOSpotPurchaseCost;
import com.mibetro.corrigonet.wo.WOSpotPurchaseCostMessage;

public class WOSpotPurchaseCostActivity
        extends WOMoneyCostActivity<WOSpotPurchaseCost, WOMoneyCostDataHolder<WOSpotPurchaseCost>> {

    public WOSpotPurchaseCostActivity() {
        super(new TypeInfo());
    }


    static class TypeInfo extends BaseWOMoneyCostActivity.CostTypeInfo<WOSpotPurchaseCost, WOMoneyCostDataHolder<WOSpotPurchaseCost>> {
        TypeInfo() {
            // The data-holder class comes from an instance's getClass and is cast raw, because
            // Java has no class literal for a parameterized type.
            super(CostCategory.SPOT_PURCHASE, WOSpotPurchaseCost.class,
                    (Class) new WOMoneyCostDataHolder<WOSpotPurchaseCost>().getClass(), UNIT_COST_LABEL, true);
        }

        /**
         * Restores the type info from a parcel through the superclass; no fields are added here.
         */
        protected TypeInfo(ParcelReader in) {
            super(in);
        }

        @Override
        public WOMoneyCostMessage<WOSpotPurchaseCost> createMessage(Operation operation, WOSpotPurchaseCost cost) {
            return new WOSpotPurchaseCostMessage(operation, cost);
        }
    }
}
