package com.mibetro.corrigonet;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.mibetro.common.ui.activities.RootDispatchActivity;
import com.mibetro.common.ui.asynctask.AsyncTasksQueue;
import com.mibetro.common.ui.asynctask.BackgroundTasksQueue;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.controls.EditText;
import com.mibetro.corrigonet.preferences.PrefManager;
import com.mibetro.corrigonet.ui.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collection;
import java.util.function.BooleanSupplier;

import stubs.StandInServer;

/**
 * Starts the stand-in server for each test, points the app's custom server URL at it the way
 * Settings stores it, and follows the activities the app starts, as a user's taps would.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class JobTestBase {
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer();
        // Port 0 lets the system pick a free port, which start returns.
        int port = server.start(0);
        // commit writes at once, so the URL is stored before the app reads it at login.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(PrefManager.SERVER_USE_CUSTOM_URL_KEY, true)
                .putString(PrefManager.SERVER_CUSTOM_URL_KEY, "https://127.0.0.1:" + port)
                .commit();
        // A device always holds the sticky battery broadcast, which the app's log reads.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /**
     * The app's task queues are static and outlive a test, so each test ends only after its tasks
     * are done; then the server stops.
     */
    @After
    public void stopServer() {
        // Reads the queues' private _tasks field by name; a rename there breaks this wait.
        waitUntil("the app's tasks", () -> ReflectionHelpers.<Collection<?>>getField(AsyncTasksQueue.getGlobalQueue(), "_tasks").isEmpty()
                && ReflectionHelpers.<Collection<?>>getField(BackgroundTasksQueue.getGlobalQueue(), "_tasks").isEmpty());
        server.stop();
    }

    /**
     * Runs the main looper, with background threads going on, until the condition holds; the
     * looper's clock moves on with real time, so delayed posts run too.
     */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // Fails after 30 s.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            // Moves the paused looper's clock 10 ms and runs what is due. The sleep below lets
            // background threads progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Static, so the pace carries over between tests in one JVM. At 0 the first call does not
     * sleep.
     */
    private static long _lastPace;

    /**
     * Lets 600 ms pass, on the app's clock and in real time, since the last call: the app takes a
     * second tap on a control within 500 ms for a double tap and ignores it.
     */
    protected static void pace() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        try {
            // Sleeps only what is left of 600 ms since the last call. For example, a call 200 ms
            // later sleeps 400 ms.
            Thread.sleep(Math.max(0, _lastPace + 600 - System.currentTimeMillis()));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        _lastPace = System.currentTimeMillis();
    }

    /** Waits for the next activity the app starts, and creates it as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Class<T> expected) {
        Intent[] intent = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so each intent is handled once.
        waitUntil(expected.getSimpleName(), () -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        if (!expected.getName().equals(intent[0].getComponent().getClassName())) {
            fail("Expected " + expected.getName() + " but the app started " + intent[0].getComponent().getClassName());
        }
        // setup runs create, start and resume, as the system would.
        T activity = Robolectric.buildActivity(expected, intent[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Starts the app from its launcher activity and returns the first screen it dispatches to. */
    protected static <T extends Activity> T launch(Class<T> firstScreen) {
        // The root activity decides which screen comes first; the test follows that screen's
        // intent.
        Robolectric.buildActivity(RootDispatchActivity.class).setup();
        return next(firstScreen);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Does not run the looper; callers wait for the result themselves.
     */
    protected static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    /** Waits until the app shows a dialog with this message, and returns it. */
    protected static AlertDialog waitForDialog(String message) {
        waitUntil("a dialog saying " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps the shown options-menu item with this title, as the action bar or overflow menu would. */
    protected static void clickMenu(Activity activity, int titleResId) {
        // The menu is built fresh on each call, so the items' visibility reflects the screen's
        // current state.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        String title = activity.getString(titleResId);
        for (int i = 0; i < menu.size(); i++) {
            // Hidden items are skipped, as a user could not tap them.
            if (menu.getItem(i).isVisible() && title.contentEquals(menu.getItem(i).getTitle())) {
                ((RoboMenuItem) menu.getItem(i)).click();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("No menu item " + title + " on " + activity.getClass().getSimpleName());
    }

    /** Taps the My Work drawer's entry with this title, once My Work has filled its drawer. */
    protected static void tapDrawerEntry(Activity activity, int titleResId) {
        ListView list = (ListView) activity.findViewById(R.id.navigation_list);
        String title = activity.getString(titleResId);
        DefaultFieldLayout[] entry = new DefaultFieldLayout[1];
        waitUntil("the drawer entry " + title, () -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Every drawer row is assumed to be a DefaultFieldLayout.
                DefaultFieldLayout row = (DefaultFieldLayout) list.getAdapter().getView(i, null, list);
                if (title.contentEquals(row.getLabelView().getText())) {
                    entry[0] = row;
                    return true;
                }
            }
            return false;
        });
        entry[0].performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in as the stand-in's sample technician and returns My Work. */
    protected <T extends Activity> T logIn(Class<T> myWork) {
        LoginActivity login = launch(LoginActivity.class);
        // Credentials the server accepts; LoginTest uses a wrong password to test refusal.
        type(login, R.id.fieldUsername, "tech");
        type(login, R.id.fieldPassword, "tech");
        type(login, R.id.fieldCompany, "demo");
        tap(login, R.id.fieldSubmit);
        return next(myWork);
    }
}
