/*
 * Drives work orders through status changes by tapping the app's screens against a stub server,
 * then checks both the local WorkOrder from the work order manager and the server's stored row.
 * The tests share helpers: openWo walks from My Work through a category list to a work order, and
 * openActions taps the Status row and declines scanning to reach the action list. reasons adds one
 * action that opens the reasons screen, while tapRow, press and pick operate the newest list or
 * dialog and then idle the main looper. Server reads go through server.store(), with a lock on the
 * store wherever rows or children are streamed.
 */
package com.mibetro.corrigonet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.app.Instrumentation;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mibetro.common.ui.activities.lists.OnlineListWithModelActivity;
import com.mibetro.corrigonet.gps.GpsWakefulService;
import com.mibetro.corrigonet.ui.GpsInfoActivity;
import com.mibetro.corrigonet.ui.PreferencesActivity;
import com.mibetro.corrigonet.ui.TeamWorkActivity;
import com.mibetro.corrigonet.ui.mywork.DefaultWOListActivity;
import com.mibetro.corrigonet.ui.mywork.MyWorkActivity;
import com.mibetro.corrigonet.ui.wo.WODetailsActivity;
import com.mibetro.corrigonet.ui.wo.actions.ActionListActivity;
import com.mibetro.corrigonet.ui.wo.actions.ActionReasonsActivity;
import com.mibetro.corrigonet.ui.wo.actions.CompleteWOActivity;
import com.mibetro.corrigonet.ui.wo.actions.RepairCodesActivity;
import com.mibetro.corrigonet.ui.wo.costs.WOLaborCostActivity;
import com.mibetro.corrigonet.wo.WorkOrder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.Store.Row;

public class WOStatusTest extends JobTestBase {
    @Test
    public void changesStatusThroughTheLifeCycle() {
        // Without the signature-capture bit, Complete goes straight to its screen (WOAttachmentsTest takes the signature).
        Row user = server.store().rows("user").get(0);
        // Clearing the bit with & and its complement leaves every other bit of the user's up value
        // as it was.
        user.set("up", user.num("up") & ~131072);
        MyWorkActivity myWork = logIn(MyWorkActivity.class);
        WODetailsActivity details = openWo(myWork, "New", "WO-1002");
        // Each status change is checked twice: locally right after the dialog is confirmed, and on
        // the server row by polling with waitUntil.
        tapRow(openActions(details), "Pick up");
        press(R.string.Cmn_Value_Ok);
        waitUntil("pick up on the server", () -> "1".equals(serverWo("1002").get("s")));
        assertEquals(WorkOrder.Status.OPEN, localWo(details, 1002).getStatus());

        tapRow(openActions(details), "Start");
        press(R.string.Cmn_Value_Ok);
        assertEquals(WorkOrder.Status.OPEN_IN_PROGRESS, localWo(details, 1002).getStatus());
        // Starting creates a labor cost that is still running; the server check below waits for
        // exactly one child tagged c.
        assertFalse(localWo(details, 1002).getNonDeletedLaborCosts().get(0).isStopped());
        waitUntil("start and its labor cost on the server", () -> "8".equals(serverWo("1002").get("s")) && kids("1002", "c") == 1);

        tapRow(openActions(details), "Pause");
        press(R.string.Cmn_Value_Ok);
        // Pause leads to WOLaborCostActivity, which next takes before the status and the stopped
        // labor cost are read.
        next(WOLaborCostActivity.class);
        assertEquals(WorkOrder.Status.OPEN_PAUSED, localWo(details, 1002).getStatus());
        assertTrue(localWo(details, 1002).getNonDeletedLaborCosts().get(0).isStopped());
        waitUntil("pause on the server", () -> "2".equals(serverWo("1002").get("s")));

        tapRow(openActions(details), "Complete");
        // Completing raises two warnings in turn, each answered with Yes, before the completion
        // screen appears.
        assertEquals(details.getString(R.string.Wo_Error_NotCompletedPunchItemsWarning), dialogMessage());
        press(R.string.Cmn_Value_Yes);
        // Its one line item is still Open.
        assertEquals(details.getString(R.string.Wo_Error_NotCompletedWorkItemsWarning), dialogMessage());
        press(R.string.Cmn_Value_Yes);
        CompleteWOActivity complete = next(CompleteWOActivity.class);
        tap(complete, R.id.repair_code_choice);
        // Repair codes are picked at two levels, each its own RepairCodesActivity: first the
        // category, then a code inside it.
        RepairCodesActivity categories = next(RepairCodesActivity.class);
        tapRow(categories, "Mechanical");
        RepairCodesActivity codes = next(RepairCodesActivity.class);
        tapRow(codes, "Replaced filter");
        // Results are handed back by hand, innermost first: the code screen's result goes to the
        // category screen, then the category screen's result goes to the completion screen.
        deliver(categories, codes);
        deliver(complete, categories);
        type(complete, R.id.comment_text, "Filter replaced");
        tap(complete, R.id.complete_wo_btn);
        assertEquals(WorkOrder.Status.COMPLETED, localWo(details, 1002).getStatus());
        // The comment typed on completion is expected as one child tagged n on the server row.
        waitUntil("completion with its note on the server", () -> "9".equals(serverWo("1002").get("s")) && kids("1002", "n") == 1);

        WODetailsActivity other = openWo(myWork, "New", "WO-1007");
        // WO-1007 then goes through hold, reopen, needs attention, reopen and cancel, each from
        // the reasons screen; a picked reason must reach the server's sr field.
        ActionReasonsActivity reasons = reasons(other, "Put on hold");
        tap(reasons, R.id.action_reason);
        pick("Waiting for parts");
        type(reasons, R.id.action_reason_text, "Filter on order");
        tap(reasons, R.id.action_reason_btn);
        assertEquals(WorkOrder.Status.ONHOLD, localWo(other, 1007).getStatus());
        waitUntil("hold on the server", () -> "7".equals(serverWo("1007").get("s")) && "Waiting for parts".equals(serverWo("1007").get("sr")));

        // Reopen needs no reason picked, so its button is tapped at once.
        tap(reasons(other, "Reopen"), R.id.action_reason_btn);
        assertEquals(WorkOrder.Status.NEW, localWo(other, 1007).getStatus());
        waitUntil("reopen on the server", () -> "6".equals(serverWo("1007").get("s")));

        reasons = reasons(other, "Needs attention");
        tap(reasons, R.id.action_reason);
        pick("Safety concern");
        tap(reasons, R.id.action_reason_btn);
        waitUntil("need attention on the server", () -> "5".equals(serverWo("1007").get("s")) && "Safety concern".equals(serverWo("1007").get("sr")));

        // This second reopen gets no check of its own; the cancel that follows is checked instead.
        tap(reasons(other, "Reopen"), R.id.action_reason_btn);
        reasons = reasons(other, "Cancel work order");
        tap(reasons, R.id.action_reason);
        pick("Duplicate request");
        tap(reasons, R.id.action_reason_btn);
        assertEquals(WorkOrder.Status.CANCELLED, localWo(other, 1007).getStatus());
        waitUntil("cancel on the server", () -> "3".equals(serverWo("1007").get("s")));
    }

    @Test
    public void picksUpAnUnassignedWorkOrderOnline() {
        MyWorkActivity myWork = logIn(MyWorkActivity.class);
        tapDrawerEntry(myWork, R.string.Home_CellTitle_MyTeamWork);
        tapRow(next(TeamWorkActivity.class), myWork.getString(R.string.OnlineWoList_CellTitle_UnassignedWOs));
        tapRow(next(OnlineListWithModelActivity.class), "WO-1012");
        WODetailsActivity details = next(WODetailsActivity.class);
        tapRow(openActions(details), "Pick up");
        press(R.string.Cmn_Value_Ok);
        // An unassigned order first asks to be assigned to the user; confirming must set both s
        // and xe on the server, and the local status is polled too rather than read once.
        assertEquals(myWork.getString(R.string.Wo_DlgMsg_AssignToYourselfWoBeforePickingUp), dialogMessage());
        press(R.string.Cmn_Value_Ok);
        waitUntil("picked up and assigned on the server", () -> "1".equals(serverWo("1012").get("s")) && "101".equals(serverWo("1012").get("xe")));
        waitUntil("picked up here", () -> localWo(details, 1012).getStatus() == WorkOrder.Status.OPEN);
    }

    @Test
    public void refusesToStartASecondWorkOrder() {
        // With field m of the first ds:w row set to "0", starting WO-1003 is expected to be
        // refused with a dialog naming WO-1004.
        server.store().rows("ds:w").get(0).set("m", "0");
        WODetailsActivity details = openWo(logIn(MyWorkActivity.class), "Picked up", "WO-1003");
        tapRow(openActions(details), "Start");
        press(R.string.Cmn_Value_Ok);
        assertEquals(details.getString(R.string.Wo_DlgMsg_OneInprogressWoAvailable_1, "WO-1004"), dialogMessage());
        press(R.string.Alert_Btn_GoToInProgressWo);
        WODetailsActivity inProgress = next(WODetailsActivity.class);
        // The third path segment of the opened screen's data URI must be WO-1004's local id,
        // proving the button opened that order and not WO-1003.
        assertEquals(String.valueOf(localWo(details, 1004).getLocalId()), inProgress.getIntent().getData().getPathSegments().get(2));
        waitUntil("WO-1004 shown", () -> find((ListView) inProgress.findViewById(R.id.base_list), "Status") >= 0);
        // After the refusal WO-1003 keeps its status both locally and on the server.
        assertEquals(WorkOrder.Status.OPEN, localWo(details, 1003).getStatus());
        assertEquals("1", serverWo("1003").get("s"));
    }

    @Test
    public void asksForTheReasonOfAHold() {
        WODetailsActivity details = openWo(logIn(MyWorkActivity.class), "Picked up", "WO-1003");
        ActionReasonsActivity reasons = reasons(details, "Put on hold");
        type(reasons, R.id.action_reason_text, "Tenant away");
        tap(reasons, R.id.action_reason_btn);
        // Leaving the reason unchosen must raise a required-field message, while the screen stays
        // open, keeps the typed text and leaves the status alone.
        assertTrue(dialogMessage().contains(details.getString(R.string.Cmn_Validation_Required_1, details.getString(R.string.Wo_Title_Reason))));
        assertFalse(reasons.isFinishing());
        assertEquals("Tenant away", ((TextView) reasons.findViewById(R.id.action_reason_text)).getText().toString());
        assertEquals(WorkOrder.Status.OPEN, localWo(details, 1003).getStatus());
    }

    @Test
    public void changesStatusByScanningTheAsset() {
        MyWorkActivity myWork = logIn(MyWorkActivity.class);
        WODetailsActivity details = openWo(myWork, "New", "WO-1002");
        waitUntil("WO-1002 shown", () -> find((ListView) details.findViewById(R.id.base_list), "Status") >= 0);
        clickMenu(details, R.string.ScanActions_Btn_ScanBarcode);
        // Asset 603 offers one combined action named in the dialog; the second half scans 604 from
        // the Status row and picks Pause from a choice of actions.
        scan(details, "603");
        waitUntil("scan action offered", () -> dialogMessage().equals(details.getString(R.string.Wo_DlgTitle_ScanActionOnAsset_2, "Pick up and start", "HVAC Unit 1")));
        press(R.string.Cmn_Value_Ok);
        waitUntil("picked up and started on the server", () -> "8".equals(serverWo("1002").get("s")) && kids("1002", "c") == 1);
        assertEquals(WorkOrder.Status.OPEN_IN_PROGRESS, localWo(details, 1002).getStatus());

        WODetailsActivity other = openWo(myWork, "Picked up", "WO-1004");
        tapRow(other, "Status");
        press(R.string.ScanActions_DlgBtn_Scan);
        scan(other, "604");
        // This message is compared after trimming surrounding whitespace.
        waitUntil("scan actions offered", () -> dialogMessage().trim().equals(details.getString(R.string.Wo_DlgTitle_ScanActionOnAsset_2, "Select action", "Boiler 2")));
        press(R.string.Enum_WoAction_Pause);
        assertEquals(WorkOrder.Status.OPEN_PAUSED, localWo(other, 1004).getStatus());
        waitUntil("pause on the server", () -> "2".equals(serverWo("1004").get("s")));
    }

    @Test
    public void sendsLocationFixes() {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS starts disabled so the first fix request shows the enable dialog, whose button must
        // open the system location settings.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MyWorkActivity myWork = logIn(MyWorkActivity.class);
        tapDrawerEntry(myWork, R.string.Cmn_Btn_Settings);
        PreferencesActivity settings = next(PreferencesActivity.class);
        tapRow(settings.getListView(), myWork.getString(R.string.Gps_ScrTitle_GPSInfo));
        GpsInfoActivity gps = next(GpsInfoActivity.class);
        pace();
        tap(gps, R.id.get_fix);
        assertEquals(myWork.getString(R.string.Gps_Error_GPSDisabled), dialogMessage());
        press(R.string.Gps_DlgBtn_EnableGPS);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        pace();
        tap(gps, R.id.get_fix);
        // The location is simulated only once the screen has registered a GPS request, so a
        // listener exists to receive it.
        waitUntil("listening to GPS", () -> !shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(40.75);
        location.setLongitude(-73.99);
        location.setAccuracy(10);
        shadowOf(locationManager).simulateLocation(location);
        // Fixes on the server are told apart by field r: U for the one asked from the GPS screen,
        // A for the one sent after the pick-up.
        waitUntil("user fix on the server", () -> fix("U") != null);
        assertEquals("40.75", fix("U").get("lt"));
        waitUntil("fix shown", () -> shows(gps.findViewById(R.id.latitude), "40.75"));
        assertEquals(myWork.getString(R.string.Gps_DlgMsg_FixReceived), ShadowToast.getTextOfLatestToast());

        WODetailsActivity details = openWo(myWork, "New", "WO-1002");
        tapRow(openActions(details), "Pick up");
        press(R.string.Cmn_Value_Ok);
        // A one-element array carries the found intent out of the lambda, which can capture only
        // effectively final locals.
        Intent[] service = new Intent[1];
        waitUntil("a GPS fix asked for", () -> {
            Intent started;
            // Started services are drained until a GpsWakefulService intent appears; any others
            // taken on the way are dropped, and returning false keeps the wait going.
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (GpsWakefulService.class.getName().equals(started.getComponent().getClassName())) {
                    service[0] = started;
                    return true;
                }
            }
            return false;
        });
        // The service is built and started by hand with the captured intent, flags 0 and start id
        // 1, since Robolectric records a started service without running it.
        Robolectric.buildService(GpsWakefulService.class, service[0]).create().startCommand(0, 1);
        waitUntil("pick-up fix on the server", () -> fix("A") != null);
        // The pick-up fix must carry the work order's server id in field xw.
        assertEquals("1002", fix("A").get("xw"));
    }

    /**
     * Returns the first server fix whose r field equals reason, or null if there is none; the
     * stream runs while holding the store's monitor.
     */
    private Row fix(String reason) {
        synchronized (server.store()) {
            return server.store().rows("g").stream().filter(g -> reason.equals(g.get("r"))).findFirst().orElse(null);
        }
    }

    /** Checks the scanner intent the screen started and hands back the scanned code, as the screen comes back to front. */
    private static void scan(Activity activity, String code) {
        // Takes the oldest started activity not yet taken, so the scanner launch must be that one.
        Intent scanner = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN.mibetro", scanner.getAction());
        // The lifecycle is driven by hand, pause and stop, then restart and start, so the result
        // arrives while the screen is started but not yet resumed, before onResume runs.
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnRestart(activity);
        instrumentation.callActivityOnStart(activity);
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        instrumentation.callActivityOnResume(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogMessage() {
        // Always reads the most recent alert dialog, so an older dialog still open is never seen.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private ActionReasonsActivity reasons(WODetailsActivity details, String action) {
        // Taps the action in the list, then returns the reasons screen it opens.
        tapRow(openActions(details), action);
        return next(ActionReasonsActivity.class);
    }

    private static ActionListActivity openActions(WODetailsActivity details) {
        // Tapping Status first offers to scan; pressing NoScan skips the scan and leads to the
        // action list.
        tapRow(details, "Status");
        press(R.string.ScanActions_DlgBtn_NoScan);
        return next(ActionListActivity.class);
    }

    private static WODetailsActivity openWo(Activity myWork, String category, String number) {
        // Taps the category row on My Work, then the work order's number in the list that opens.
        tapRow(myWork, category);
        DefaultWOListActivity list = next(DefaultWOListActivity.class);
        tapRow(list, number);
        return next(WODetailsActivity.class);
    }

    private Row serverWo(String id) {
        return server.store().find("w", id);
    }

    private int kids(String woId, String tag) {
        synchronized (server.store()) {
            // Counts the server row's children with this tag, under the store lock while kids is
            // streamed.
            return (int) serverWo(woId).kids.stream().filter(k -> k.tag.equals(tag)).count();
        }
    }

    private static WorkOrder localWo(WODetailsActivity details, int serverId) {
        // Looks up the local copy by server id through the work order manager reached from the
        // details screen's context.
        return details.getContext().getWorkOrderManager().getByServerId(serverId);
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    static void deliver(Activity caller, Activity finished) {
        // Fails unless the finished screen is finishing, then passes its starting intent, result
        // code and result data to the caller and idles the looper so the caller handles them.
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the item with this text in the latest pick-list dialog. */
    static void pick(String item) {
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Compares each item's text exactly; the first match is clicked, and no match fails the
        // test.
        for (int i = 0; i < dialog.getItems().length; i++) {
            if (item.contentEquals(dialog.getItems()[i])) {
                dialog.clickOnItem(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("No item " + item);
    }

    /** Presses the button with this label on the latest alert dialog. */
    static void press(int labelResId) {
        String label = RuntimeEnvironment.getApplication().getString(labelResId);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog for " + label, dialog);
        // Buttons are tried positive, neutral, then negative; the first whose text equals the
        // label is clicked, so two buttons with one label resolve to the earlier in this order.
        for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
            Button button = dialog.getButton(which);
            if (button != null && label.contentEquals(button.getText())) {
                button.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("No button " + label + " on dialog " + shadowOf(dialog).getMessage());
    }


    /** Taps the first list row showing this text, once the list has loaded it. */
    static void tapRow(Activity activity, String text) {
        tapRow((ListView) activity.findViewById(R.id.base_list), text);
    }

    static void tapRow(ListView list, String text) {
        // A one-element array lets the wait's lambda store the found position for the click that
        // follows.
        int[] position = {-1};
        waitUntil("row " + text, () -> (position[0] = find(list, text)) >= 0);
        pace();
        // The position is an adapter position from find, not a child index, so rows scrolled out
        // of view can be clicked too.
        shadowOf(list).performItemClick(position[0]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int find(ListView list, String text) {
        // Each row is built afresh by getView with no view to reuse, so rows not on screen are
        // searched too; -1 comes back when the adapter is null or no row matches.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (shows(adapter.getView(i, null, list), text)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean shows(View view, String text) {
        // True when this view or any descendant is a TextView whose text equals text exactly; the
        // search goes depth first and stops at the first match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
