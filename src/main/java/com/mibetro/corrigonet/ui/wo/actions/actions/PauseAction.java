/*
 * A parcelable action that, when run, calls the helper's pause. It holds no state of its own, so
 * both constructors only pass through to the base class.
 */
package com.mibetro.corrigonet.ui.wo.actions.actions;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.corrigonet.ui.wo.WorkOrderActivity;

@SuppressWarnings({"RawUseOfParameterizedType"})
class PauseAction<ActivityT extends BaseActivity & WorkOrderActivity> extends BaseActivityActionWithActionManager<ActivityT> {
    public PauseAction(ParcelReader in) {
        super(in);
    }

    public PauseAction(ActionManager<ActivityT> actionManager) {
        super(actionManager);
    }

    public void onAction(ActionManagerHelper<ActivityT> actionManagerHelper) {
        actionManagerHelper.pause();
    }
}
