package com.mibetro.common.ui.delegatedactions;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;

/**
 * Special addressee "back" navigation target which will navigate back until root activity in the stack will not be found.
 *
 * @see BaseSimpleTargetNavigation
 * @see BaseGoOneBackNavigation
 */
public abstract class BaseRootTargetNavigation implements CompoundNavigation {

    /**
     * No state: the target is found by asking each activity whether it is the root.
     */
    public BaseRootTargetNavigation() {
        super();
    }

    protected BaseRootTargetNavigation(ParcelReader in) {
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
    }

    @Override
    public final boolean isTargetBackActivity(BaseActivity activity) {
        // The back walk goes on until an activity reports that it is the stack root.
        return activity.isRootStackActivity();
    }

}
