/*
 * Wraps another parcelable action and, when run, passes it to the helper's onPickupAction. The
 * inner action is the only extra state, stored after whatever the base class reads.
 */
package com.mibetro.corrigonet.ui.wo.actions.actions;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.ParcelableActivityAction;
import com.mibetro.corrigonet.ui.wo.WorkOrderActivity;

@SuppressWarnings({"RawUseOfParameterizedType"})
class PickUpCompoundAction<ActivityT extends BaseActivity & WorkOrderActivity> extends BaseActivityActionWithActionManager<ActivityT> {
    private ParcelableActivityAction<ActivityT> _innerAction;

    public PickUpCompoundAction(ParcelReader in) {
        super(in);
        // Read after the base state that super(in) consumes. The cast trusts that the parcel holds
        // an action for the same activity type.
        _innerAction = (ParcelableActivityAction<ActivityT>) in.readMibetroParcelable();
    }

    PickUpCompoundAction(ActionManager<ActivityT> actionManager, ParcelableActivityAction<ActivityT> innerAction) {
        super(actionManager);
        _innerAction = innerAction;
    }

    public void onAction(ActionManagerHelper<ActivityT> actionManagerHelper) {
        // The wrapped action is handed over as is, and the helper decides when to run it.
        actionManagerHelper.onPickupAction(_innerAction);
    }

    public void writeToParcel(ParcelWriter dest) {
        dest.writeMibetroParcelable(_innerAction);
    }
}
