/*
 * Starts log sending from an activity. Both public methods go to one helper that checks that
 * external storage is mounted. If it is, the helper runs a LogTask, with or without a navigation
 * target; if not, it shows a warning dialog.
 */
package com.mibetro.common.ui.lifecycle;

import android.os.Environment;

import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.core.MibetroActivity;
import com.mibetro.common.ui.delegatedactions.CompoundNavigationTargetBuilder;
import com.mibetro.common.ui.dialogs.PersistentAlertDialog;
import com.mibetro.corrigonet.R;

public class SendLogHelper {
    public static void sendLogAndNavigate(MibetroActivity activity, CompoundNavigationTargetBuilder navigationTarget) {
        sendLogAndNavigateImpl(activity, navigationTarget);
    }

    public static void sendLog(MibetroActivity activity) {
        // A null target makes LogTask show the send chooser in this activity instead of finishing
        // it.
        sendLogAndNavigateImpl(activity, null);
    }

    private static void sendLogAndNavigateImpl(MibetroActivity activity, CompoundNavigationTargetBuilder navigateAction) {
        String state = Environment.getExternalStorageState();
        // LogTask checks this again in the background, so storage unmounted in between still stops
        // the zip from being built.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            activity.executeTask(new LogTask<>(activity.getBaseContext(), navigateAction));
        } else {
            // Without mounted storage only a warning is shown.
            activity.showDialog(PersistentAlertDialog.dismissDialog(
                    LS.fromResId(R.string.Cmn_DlgTitle_Warning),
                    LS.fromResId(R.string.Cmn_Error_SDCardUnmounted)));
        }
    }
}
