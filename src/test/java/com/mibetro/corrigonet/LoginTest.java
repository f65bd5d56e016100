package com.mibetro.corrigonet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;

import com.mibetro.corrigonet.ui.LoginActivity;
import com.mibetro.corrigonet.ui.mywork.MyWorkActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class LoginTest extends JobTestBase {
    @Test
    public void logsInToMyWorkWithTheServersWorkOrders() {
        MyWorkActivity myWork = logIn(MyWorkActivity.class);
        assertTrue(myWork.getContext().isLoggedIn());
        assertEquals(server.store().rows("w").stream().filter(w -> "101".equals(w.get("xe"))).count(),
                myWork.getContext().getWorkOrderManager().countWorkOrders());
    }

    @Test
    public void wrongPasswordShowsLoginFailedAndStaysOnLogin() {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.fieldUsername, "tech");
        type(login, R.id.fieldPassword, "wrong");
        type(login, R.id.fieldCompany, "demo");
        tap(login, R.id.fieldSubmit);
        waitForDialog(login.getString(R.string.Enum_XlrCode_InvalidCredentials));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(login.getContext().isLoggedIn());
        assertEquals("tech", ((com.mibetro.common.ui.controls.EditText) login.findViewById(R.id.fieldUsername)).getStringValue());
    }

    @Test
    public void restartWithTheSavedSessionGoesStraightToMyWork() {
        MyWorkActivity myWork = logIn(MyWorkActivity.class);
        // A new process: a new application object over the state the first one stored.
        MibetroApplication restarted = new MibetroApplication();
        ReflectionHelpers.callInstanceMethod(Application.class, restarted, "attach",
                ClassParameter.from(Context.class, myWork.getApplication().getBaseContext()));
        RuntimeEnvironment.setApplicationSupplier(() -> restarted);
        restarted.onCreate();
        MyWorkActivity again = launch(MyWorkActivity.class);
        assertSame(restarted, again.getApplication());
        assertTrue(restarted.isLoggedIn());
    }
}
