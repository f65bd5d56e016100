/*
 * A stateless parcelable action that, when run, calls the helper's pickupImpl. Both constructors
 * only pass through to the base class.
 */
package com.mibetro.corrigonet.ui.wo.actions.actions;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.corrigonet.ui.wo.WorkOrderActivity;

@SuppressWarnings({"RawUseOfParameterizedType"})
class PickUpImplAction<ActivityT extends BaseActivity & WorkOrderActivity> extends BaseActivityActionWithActionManager<ActivityT> {
    public PickUpImplAction(ParcelReader in) {
        super(in);
    }

    public PickUpImplAction(ActionManager<ActivityT> actionManager) {
        super(actionManager);
    }

    public void onAction(ActionManagerHelper<ActivityT> actionManagerHelper) {
        actionManagerHelper.pickupImpl();
    }
}
