/*
 * Screen for miscellaneous work-order costs. It reuses the description-based money-cost screen
 * with the generic data holder and the price label, and its messages are built as
 * WOMiscCostMessage.
 */
package com.mibetro.corrigonet.ui.wo.costs;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.corrigonet.data.Operation;
import com.mibetro.corrigonet.wo.CostCategory;
import com.mibetro.corrigonet.wo.WOMiscCost;
import com.mibetro.corrigonet.wo.WOMiscCostMessage;
import com.mibetro.corrigonet.wo.WOMoneyCostMessage;

public class WOMiscCostActivity extends WOMoneyCostActivity<WOMiscCost, WOMoneyCostDataHolder<WOMiscCost>> {
    static class TypeInfo extends CostTypeInfo<WOMiscCost, WOMoneyCostDataHolder<WOMiscCost>> {
        TypeInfo() {
            // A class literal cannot name a parameterized type, so the holder's class is taken
            // from an instance and passed as a raw Class.
            super(CostCategory.MISC, WOMiscCost.class, (Class) new WOMoneyCostDataHolder<WOMiscCost>().getClass(), PRICE_LABEL, true);
        }

        protected TypeInfo(ParcelReader in) {
            super(in);
        }

        @Override
        public WOMoneyCostMessage<WOMiscCost> createMessage(Operation operation, WOMiscCost cost) {
            return new WOMiscCostMessage(operation, cost);
        }
    }

    public WOMiscCostActivity() {
        super(new TypeInfo());
    }
}
