package com.mibetro.common.ui.delegatedactions;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;

/**
 * Special addressee "back" navigation target which will navigate one activity back.
 *
 * @see BaseSimpleTargetNavigation
 * @see BaseRootTargetNavigation
 */
public abstract class BaseGoOneBackNavigation implements CompoundNavigation {

    /**
     * No state: the back target is always the next activity on the stack.
     */
    public BaseGoOneBackNavigation() {
        super();
    }

    protected BaseGoOneBackNavigation(ParcelReader in) {
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
    }

    @Override
    public final boolean isTargetBackActivity(BaseActivity activity) {
        // Any activity counts as the target, so the back walk stops after one step.
        return true;
    }
}
