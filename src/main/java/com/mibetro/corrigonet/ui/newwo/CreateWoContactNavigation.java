/*
 * Navigation that, when run, starts a stored intent from the parent activity it receives and
 * reports the forward navigation as done. The caller activity class goes to
 * BaseSimpleTargetNavigation, and the intent is kept alongside it. Both values survive parceling:
 * the base class writes its part first, then the intent, and the ParcelReader constructor reads
 * them back in the same order.
 */
package com.mibetro.corrigonet.ui.newwo;

import android.content.Intent;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.delegatedactions.BaseSimpleTargetNavigation;
import com.mibetro.common.ui.delegatedactions.CompoundNavigation;

public class CreateWoContactNavigation extends BaseSimpleTargetNavigation {
    public static final String CALLER_ACTIVITY_KEY = "CONTACT_CALLER_ACTIVITY_KEY";

    private final Intent _intent;

    public CreateWoContactNavigation(Class<? extends BaseActivity> callerActivityClass, Intent intent) {
        super(callerActivityClass);
        // Rejects a null intent up front, so doForwardNavigation always has an intent to start.
        if (intent == null)
            throw new IllegalArgumentException("intent is null");
        _intent = intent;
    }

    public CreateWoContactNavigation(ParcelReader in) {
        super(in);
        _intent  = (Intent) in.readParcelable();
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);
        dest.writeParcelable(_intent, 0);
    }

    @Override
    public final CompoundNavigation.NavigationKind doForwardNavigation(BaseActivity parent) {
        // Starts the stored intent from the activity the navigation is executed on, not from the
        // one that created it.
        parent.startActivity(_intent);
        return CompoundNavigation.NavigationKind.ForwardNavigationDone;
    }
}
