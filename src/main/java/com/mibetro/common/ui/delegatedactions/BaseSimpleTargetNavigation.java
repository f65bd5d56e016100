/*
 * Marks an activity as the back-navigation target when its runtime class equals the stored class.
 * The class is parceled, so the target survives being written and read back.
 */
package com.mibetro.common.ui.delegatedactions;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MibetroActivity;

/**
 * Any navigation target which implements this class is 'single addressee'.
 *
 * @see BaseRootTargetNavigation
 * @see BaseGoOneBackNavigation
 */
public abstract class BaseSimpleTargetNavigation implements CompoundNavigation {

    private final Class<? extends MibetroActivity> _targetActivityClass;

    public BaseSimpleTargetNavigation(Class<? extends MibetroActivity> targetActivityClass) {
        // Rejects null at construction, because matching compares activities against this class.
        if (targetActivityClass == null) {
            throw new IllegalArgumentException("targetActivityClass is null");
        }
        _targetActivityClass = targetActivityClass;
    }

    protected BaseSimpleTargetNavigation(ParcelReader in) {
        _targetActivityClass = in.readSerializedClassObject();
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        dest.writeSerializedClassObject(_targetActivityClass);
    }

    @Override
    public final boolean isTargetBackActivity(BaseActivity activity) {
        // Uses an exact class comparison, so an instance of a subclass of the target does not
        // match.
        return activity.getClass() == _targetActivityClass;
    }
}
