/*
 * A parcelable action that carries a work order action and, when run, hands it to the helper's
 * onStartAction. The wrapped action is parceled through Java serialization.
 */
package com.mibetro.corrigonet.ui.wo.actions.actions;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.corrigonet.action.Action;
import com.mibetro.corrigonet.ui.wo.WorkOrderActivity;

@SuppressWarnings({"RawUseOfParameterizedType"})
class StartAction<ActivityT extends BaseActivity & WorkOrderActivity> extends BaseActivityActionWithActionManager<ActivityT> {
    private final Action _woAction;

    public StartAction(ParcelReader in) {
        super(in);
        // Read after the base state that super(in) consumes. The parcel must hold a serialized
        // Action at this point.
        _woAction = (Action) in.readSerializable();
    }

    StartAction(ActionManager<ActivityT> actionManager, Action woAction) {
        super(actionManager);
        _woAction = woAction;
    }

    public void writeToParcel(ParcelWriter dest) {
        dest.writeSerializable(_woAction);
    }

    public void onAction(ActionManagerHelper<ActivityT> actionManagerHelper) {
        actionManagerHelper.onStartAction(_woAction);
    }
}
