/*
 * Logs out from the My Work drawer, once with the server running and once with it stopped. With
 * the server up, the session ends, the app returns to Login, and the server records an "lo" entry.
 * With the server down, the user stays logged in until they accept the offline dialog's local
 * logout.
 */
package com.mibetro.corrigonet;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.mibetro.corrigonet.ui.LoginActivity;
import com.mibetro.corrigonet.ui.mywork.MyWorkActivity;

import org.junit.Test;

public class LogoutTest extends JobTestBase {
    @Test
    public void logoutFromTheDrawerReturnsToLogin() {
        MyWorkActivity myWork = logIn(MyWorkActivity.class);
        tapDrawerEntry(myWork, R.string.Cmn_Btn_Logout);
        // The stack root is My Work, which sends a logged-out user on to Login.
        next(MyWorkActivity.class);
        next(LoginActivity.class);
        assertFalse(myWork.getContext().isLoggedIn());
        assertTrue(server.store().has("lo"));
    }

    @Test
    public void logoutWithTheServerDownOffersTheLocalLogout() {
        MyWorkActivity myWork = logIn(MyWorkActivity.class);
        // With the server stopped, the logout request cannot reach it, which is what brings up the
        // offline dialog.
        server.stop();
        tapDrawerEntry(myWork, R.string.Cmn_Btn_Logout);
        AlertDialog dialog = waitForDialog(myWork.getString(R.string.Error_Msg_OfflineOnLogout));
        // While the dialog is open, the session is still in place.
        assertTrue(myWork.getContext().isLoggedIn());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        next(MyWorkActivity.class);
        next(LoginActivity.class);
        assertFalse(myWork.getContext().isLoggedIn());
    }
}
