/*
 * Shows an error message with an OK button and, unless the enforce flag is set, a second button
 * that sends the log; both then leave the screen according to getNavigationAction. The flag is
 * parcelled after the base fields, so a restored dialog navigates the same way.
 */
package com.mibetro.common.ui.dialogs;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.common.ui.core.MibetroActivity;
import com.mibetro.common.ui.delegatedactions.CompoundNavigationTargetBuilder;
import com.mibetro.common.ui.lifecycle.SendLogHelper;
import com.mibetro.corrigonet.R;

import java.util.List;

public class ErrorDialog extends PersistentAlertDialog<MibetroActivity> {

    private boolean _enforceMyWork;

    public ErrorDialog(ParcelReader in) {
        super(in);
        _enforceMyWork = in.readBool();
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);
        dest.writeBool(_enforceMyWork);
    }

    public ErrorDialog(LS message, boolean enforceMyWork) {
        super(message);
        _enforceMyWork = enforceMyWork;
    }

    public ErrorDialog(LS title, LS message, boolean enforceMyWork) {
        super(title, message);
        _enforceMyWork = enforceMyWork;
    }

    /**
     * Both buttons are plain DialogButton instances, so isCancellable returns false and the user
     * can only close the dialog through them.
     */
    protected void createDialogButtons(List<DialogButton<? super MibetroActivity>> dialogButtons) {
        dialogButtons.add(new DialogButton<MibetroActivity>(
                R.string.Cmn_Value_Ok, new DialogButton.OnDialogButtonClickListener<MibetroActivity>() {
                    public void onClick(MibetroActivity activity) {
                        doNavigation(activity);
                    }
                }));
        if (!_enforceMyWork) {
            dialogButtons.add(new DialogButton<MibetroActivity>(R.string.Cmn_DlgBtn_SendLog,
                    new DialogButton.OnDialogButtonClickListener<MibetroActivity>() {
                        public void onClick(MibetroActivity activity) {
                            // The navigation action is passed even when it is null, which is the
                            // case when no navigation is needed.
                            SendLogHelper.sendLogAndNavigate(activity, getNavigationAction(activity));
                        }
                    }));
        }
    }

    private void doNavigation(MibetroActivity activity) {
        CompoundNavigationTargetBuilder backNavigationTarget = getNavigationAction(activity);
        // Null means the activity stays open and only the dialog closes.
        if (backNavigationTarget != null) {
            activity.finishWithResultAction(backNavigationTarget.createNavigation(null));
        }
    }

    /**
     * With the flag set, every activity other than a pre-login one goes to the root target.
     * Without it, the activity goes one step back unless its data source has already loaded or it
     * is the stack root; for example, an activity with a data source that is not yet loaded and is
     * not the stack root gets createGoOneBack, while the same activity with loaded data gets null.
     */
    private CompoundNavigationTargetBuilder getNavigationAction(MibetroActivity activity) {
        if (_enforceMyWork) {
            if (!activity.isPreLoginActivity()) {
                return CompoundNavigationTargetBuilder.createRootTarget();
            }
        } else {
            boolean needGoBack = true;
            if (activity instanceof ActivityWithDataSource) {
                needGoBack = !((ActivityWithDataSource) activity).getDataSource().isLoaded();
            }
            if (needGoBack) {
                if (!activity.isRootStackActivity()) {
                    return CompoundNavigationTargetBuilder.createGoOneBack();
                }
            }
        }
        return null;
    }

}
