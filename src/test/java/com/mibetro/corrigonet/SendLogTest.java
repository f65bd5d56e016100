package com.mibetro.corrigonet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.Preference;
import android.support.v4.content.FileProvider;
import android.widget.ListView;

import com.mibetro.common.ui.lifecycle.ExceptionActivity;
import com.mibetro.corrigonet.ui.LoginActivity;
import com.mibetro.corrigonet.ui.PreferencesActivity;
import com.mibetro.corrigonet.ui.mywork.MyWorkActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.zip.ZipInputStream;

/** Send the logs from Settings, and report a crash and restart. */
public class SendLogTest extends JobTestBase {
    /**
     * A device's runtime always has a default handler for uncaught exceptions (it ends the
     * process), which the app's handler hands on to; the host JVM has none. Each test's app
     * chains to this one, not to the app of the test before.
     */
    private static final Thread.UncaughtExceptionHandler RUNTIME = (thread, e) -> e.printStackTrace();
    private static Thread.UncaughtExceptionHandler _hostHandler;

    @BeforeClass
    public static void standInForRuntime() {
        _hostHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(RUNTIME);
    }

    @After
    public void endProcess() {
        WOAttachmentsTest.settleTasks();
        Thread.setDefaultUncaughtExceptionHandler(RUNTIME);
        // FileProvider keeps the folders it shares in a static cache; the next test's app has
        // its own data folder.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    @AfterClass
    public static void restoreHost() {
        Thread.setDefaultUncaughtExceptionHandler(_hostHandler);
    }

    @Test
    public void sendsLogFromSettings() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LoginActivity login = launch(LoginActivity.class);
        clickMenu(login, R.string.Cmn_Btn_Settings);
        PreferencesActivity settings = next(PreferencesActivity.class);
        ListView list = settings.getListView();
        Preference sendLog = settings.findPreference("sendLog");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == sendLog) {
                shadowOf(list).performItemClick(i);
            }
        }
        checkLogMail();
    }

    @Test
    public void reportsCrashAndRestarts() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        logIn(MyWorkActivity.class);
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("test crash");
        });
        worker.start();
        worker.join();
        ExceptionActivity crash = next(ExceptionActivity.class);
        tap(crash, R.id.btnReport);
        checkLogMail();
        tap(crash, R.id.btnRestart);
        next(MyWorkActivity.class);
        next(LoginActivity.class);
    }

    /** The e-mail chooser the app starts, with the zip of the log files attached. */
    private static void checkLogMail() throws Exception {
        Intent[] chooser = new Intent[1];
        waitUntil("chooser", () -> (chooser[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent mail = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The zip is no file on shared storage: the mail app reads it through the URI it is granted.
        Uri zip = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", zip.getScheme());
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(zip.getLastPathSegment().matches("logs_.*\\.zip"));
        try (ZipInputStream entries = new ZipInputStream(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(zip))) {
            assertNotNull(entries.getNextEntry());
        }
    }

}
