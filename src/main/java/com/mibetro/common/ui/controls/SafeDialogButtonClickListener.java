package com.mibetro.common.ui.controls;

import com.mibetro.common.ui.core.MibetroActivity;
import com.mibetro.common.ui.dialogs.DialogButton;

/**
 * Use this class to intercept DialogButton clicks in MibetroActivity events.
 */
public abstract class SafeDialogButtonClickListener<ActivityT extends MibetroActivity> extends AbstractSafeClickListener<ActivityT> implements DialogButton.OnDialogButtonClickListener<ActivityT> {
    /**
     * Passes the activity current at click time to the safe-click base class.
     */
    @Override
    public void onClick(ActivityT currentActivity) {
        onAbstractClick(currentActivity);
    }
}
