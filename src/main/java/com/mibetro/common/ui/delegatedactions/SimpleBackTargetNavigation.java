package com.mibetro.common.ui.delegatedactions;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.BaseActivity;

/**
 * Special 'back navigation' target which navigates back to the addressee activity without any forward navigation
 */
public final class SimpleBackTargetNavigation extends BaseSimpleTargetNavigation {

    /**
     * Has no forward action, so it only goes back to the first activity whose class is exactly
     * this class.
     */
    public SimpleBackTargetNavigation(Class<? extends BaseActivity> addresseeActivityClass) {
        super(addresseeActivityClass);
    }

    protected SimpleBackTargetNavigation(ParcelReader in) {
        super(in);
    }

    @Override
    public NavigationKind doForwardNavigation(BaseActivity parent) {
        // Always NoNavigation, so no activity is opened on the way back.
        return NavigationKind.NoNavigation;
    }

}
