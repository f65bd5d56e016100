/*
 * Logs the user out in the background and then returns to the app's stack root. If that fails with
 * OfflineException, a dialog offers to proceed, and Proceed runs UnsafeLogoutTask. That task calls
 * logout() instead of logoutFromUI() and navigates whether or not it succeeds.
 * ServerFailureException goes to the superclass's default handling, and any other exception still
 * leads to navigation.
 */
package com.mibetro.common.ui.lifecycle;

import com.mibetro.common.Log;
import com.mibetro.common.jcservice.OfflineException;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.asynctask.SimpleAsyncTask;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MibetroActivity;
import com.mibetro.common.ui.dialogs.DialogButton;
import com.mibetro.common.ui.dialogs.PersistentAlertDialog;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.queue.ServerFailureException;

import java.util.List;

public class LogoutTask extends SimpleAsyncTask {
    public LogoutTask() {
        super(R.string.Cmn_DlgTitle_LoggingOut);
    }

    @Override
    protected void makeBackgroundJobImpl() throws Exception {
        getContext().logoutFromUI();
    }

    @Override
    protected void handleResult(BaseActivity activity) {
        navigateToLogin(activity);
    }

    @Override
    protected void handleException(Exception e, BaseActivity activity) {
        Log.e(TAG, "Logout Exception happened", e);
        if (e instanceof OfflineException) {
            OfflineException oe = (OfflineException) e;
            activity.showDialog(new LogoutOfflineDialog(getContext(), oe));
        } else if (e instanceof ServerFailureException) {
            // The superclass handles this case, and no navigation happens here.
            super.handleException(e, activity);
        } else {
            // Any other failure still moves on as if logout had succeeded.
            navigateToLogin(activity);
        }
    }

    private static void navigateToLogin(MibetroActivity activity) {
        // isLoggedIn true makes navigateToStackRoot start the my-work class rather than the login
        // class, and false for startNewTask keeps the current task.
        activity.getContext().getLifeCycleActivitiesHelper().navigateToStackRoot(activity, true, false);
    }

    /**
     * The fallback run from the offline dialog, which uses logout() and navigates whatever the
     * outcome.
     */
    static class UnsafeLogoutTask extends SimpleAsyncTask {
        UnsafeLogoutTask() {
            super(R.string.Cmn_DlgTitle_LoggingOut);

        }

        @Override
        protected void makeBackgroundJobImpl() throws Exception {
            getContext().logout();
        }

        @Override
        protected void handleResult(BaseActivity activity) {
            LogoutTask.navigateToLogin(activity);
        }

        @Override
        protected void handleException(Exception e, BaseActivity activity){
            Log.e(TAG, "Unsafe logout Exception happened", e);
            // The error is only logged, so the user always leaves the screen even if this logout
            // fails.
            LogoutTask.navigateToLogin(activity);
        }
    }

    static class LogoutOfflineDialog extends PersistentAlertDialog<MibetroActivity> {
        /**
         * Rebuilds the dialog from a parcel, which PersistentAlertDialog uses to restore it.
         */
        public LogoutOfflineDialog(ParcelReader in) {
            super(in);
        }

        public LogoutOfflineDialog(MibetroContext context,  OfflineException oe) {
            super(R.string.Cmn_DlgTitle_NoConnection, getMessage(oe));
        }

        /**
         * Passes the offline-on-logout text to the exception's getGuiMessage, which produces the
         * dialog's message.
         */
        private static LS getMessage(OfflineException oe) {
            return oe.getGuiMessage(LS.fromResId(R.string.Error_Msg_OfflineOnLogout));
        }

        @Override
        protected void createDialogButtons(List<DialogButton<? super MibetroActivity>> dialogButtons) {
            dialogButtons.add(new DialogButton<MibetroActivity>(R.string.Cmn_DlgBtn_Proceed, new DialogButton.OnDialogButtonClickListener<MibetroActivity>() {
                @Override
                public void onClick(MibetroActivity activity) {
                    activity.executeTask(new UnsafeLogoutTask());
                }
            }));
            // The second button only dismisses the dialog, leaving the user logged in.
            dialogButtons.add(DialogButton.DISMISS_CANCEL);
        }
    }
}
