/*
 * Base for parcelable activity actions that need an ActionManager. It parcels the manager after
 * the superclass state, and when the action fires it builds a new helper for that activity and
 * hands it to the subclass.
 */
package com.mibetro.corrigonet.ui.wo.actions.actions;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.SimpleActivityAction;
import com.mibetro.corrigonet.ui.wo.WorkOrderActivity;

abstract class BaseActivityActionWithActionManager<ActivityT extends BaseActivity & WorkOrderActivity> extends SimpleActivityAction<ActivityT> {
    private final ActionManager<ActivityT> _actionManager;

    @SuppressWarnings("unchecked")
    public BaseActivityActionWithActionManager(ParcelReader in) {
        super(in);
        // Read after super(in) to match writeToParcel, which writes the manager after the
        // superclass data.
        _actionManager = (ActionManager<ActivityT>)in.readMibetroParcelable();
    }

    public BaseActivityActionWithActionManager(ActionManager<ActivityT> actionManager) {
        _actionManager = actionManager;
    }

    public abstract void onAction(ActionManagerHelper<ActivityT> actionHelper);

    @Override
    public final void onAction(ActivityT activity) {
        final ActionManagerHelper<ActivityT> actionHelper = _actionManager.getHelper(activity);
        onAction(actionHelper);
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);
        dest.writeMibetroParcelable(_actionManager);

    }
}
