/*
 * Tells the user they were logged out by force and, on OK, logs out, clears the stored logout
 * message and sends the activity to the root of its stack. The title comes from a fixed resource
 * and the message from the exception's GUI text.
 */
package com.mibetro.common.ui.dialogs;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.MibetroActivity;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.jcservice.LoginFailureException;

import java.util.List;

public class ForcedLogoutDialog extends PersistentAlertDialog<MibetroActivity> {

    private ForcedLogoutDialog(ParcelReader in) {
        super(in);
    }

    public ForcedLogoutDialog(LoginFailureException logoutError) {
        super(R.string.Cmn_DlgTitle_ForcedLogout, logoutError.getGuiMessage());
    }

    protected void createDialogButtons(List<DialogButton<? super MibetroActivity>> dialogButtons) {
        // The only button is a plain DialogButton, so the dialog is not cancellable and OK is the
        // user's single way out.
        dialogButtons.add(new DialogButton<MibetroActivity>(
                R.string.Cmn_Value_Ok, new DialogButton.OnDialogButtonClickListener<MibetroActivity>() {
                    public void onClick(MibetroActivity activity) {
                        final MibetroContext context = activity.getContext();
                        context.logout();
                        context.getAlertManager().removeLogoutMessage();   // remove forced logout message
                        activity.getContext().getLifeCycleActivitiesHelper().navigateToStackRoot(activity, true, false);
                    }
                }));
    }
}
