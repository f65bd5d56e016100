/*
 * Exercises the My Work screen and the work behind it: list counts and refresh, sorting and
 * filtering All pending by customer, alerts, work order details, the offline message queue, the
 * poll and time sync alarms, and the cleanup of completed work orders. Each test changes rows in
 * the server's store and then refreshes, fires an alarm, sends a broadcast or moves the clock, and
 * waits until the app shows or stores the change. Every list helper goes through list(), which
 * idles the main looper first so that pending adapter updates land before rows are read.
 * Alarm-driven services are started by hand through fireAlarm.
 */
package com.mibetro.corrigonet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mibetro.common.CurrentTimeProvider;
import com.mibetro.common.queue.MessageManager;
import com.mibetro.common.settings.UserSettingsManager;
import com.mibetro.common.timesync.TimeSynchronizer;
import com.mibetro.common.timesync.TimeSynchronizerService;
import com.mibetro.common.ui.actionbar.SwipeNavigationAdapter;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.corrigonet.poll.WakefulPollService;
import com.mibetro.corrigonet.ui.filters.allpendingcustomer.AllPendingCustomersListActivity;
import com.mibetro.corrigonet.ui.mywork.AlertsListActivity;
import com.mibetro.corrigonet.ui.mywork.AllPendingWoListActivity;

import com.mibetro.corrigonet.ui.mywork.DefaultWOListActivity;
import com.mibetro.corrigonet.ui.mywork.MyWorkActivity;
import com.mibetro.corrigonet.ui.mywork.MyWorkItem;
import com.mibetro.corrigonet.ui.wo.WOAddNoteActivity;
import com.mibetro.corrigonet.ui.wo.WODetailsActivity;
import com.mibetro.corrigonet.wo.WorkOrderManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.Store;

public class MyWorkTest extends JobTestBase {
    /**
     * Idles before returning the list, so callers always read an adapter with its posted updates
     * applied.
     */
    private static ListView list(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) activity.findViewById(R.id.base_list);
    }

    /** Like waitUntil, but the device clock goes on too, so background loops that wait a while run again. */
    private static void waitWithClock(String what, BooleanSupplier condition) {
        // Each check moves the paused main-looper clock 100 ms, so work posted with a delay comes
        // due while the wait goes on.
        waitUntil(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Hands the result of a finished screen back to its caller, which pauses and resumes around it as on a device. */
    private static void returnResult(Activity caller, Activity finished) {
        // The caller is paused and resumed around the result but not stopped, and the finished
        // screen is not waited for. The finished screen's own intent stands for the request.
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        instrumentation.callActivityOnPause(caller);
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        instrumentation.callActivityOnResume(caller);
    }

    /**
     * Reads position 0 directly, so this is only right while the list has no header row before the
     * records.
     */
    private static String firstLine(Activity activity) {
        ListView list = list(activity);
        View row = list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(R.id.wo_list_item_first)).getText().toString();
    }

    /**
     * Rows without a wo_list_item_first view, such as headers and footers, are skipped; -1 means
     * no row shows the number.
     */
    private static int workOrderRow(Activity activity, String number) {
        ListView list = list(activity);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView first = (TextView) row.findViewById(R.id.wo_list_item_first);
            if (first != null && first.getText().toString().contains(number)) {
                return i;
            }
        }
        return -1;
    }

    /** The number of record rows of a list screen (without its header and footer views). */
    private static int records(Activity activity) {
        // Header and footer positions return a null item, so only non-null items count: a list
        // with a header, 4 work orders and a footer gives 4.
        ListView list = list(activity);
        int records = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            records += list.getAdapter().getItem(i) != null ? 1 : 0;
        }
        return records;
    }

    /** The My Work row with this caption. */
    private static int row(MyWorkActivity myWork, int captionResId) {
        // Compares the MyWorkItem labels with the resource string, so the match follows the
        // current locale's caption.
        ListView list = list(myWork);
        String caption = myWork.getString(captionResId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof MyWorkItem && caption.equals(((MyWorkItem) item).getLabel())) {
                return i;
            }
        }
        return -1;
    }

    /** The count of a My Work row, -1 before My Work has loaded. */
    private static long count(MyWorkActivity myWork, int captionResId) {
        // Uses -1 to mean "no such row yet", which myWork() relies on to detect loading.
        int row = row(myWork, captionResId);
        return row < 0 ? -1 : ((MyWorkItem) list(myWork).getAdapter().getItem(row)).getCount();
    }

    /**
     * The New row appearing is the sign that My Work has loaded its counts.
     */
    private MyWorkActivity myWork() {
        MyWorkActivity myWork = logIn(MyWorkActivity.class);
        waitUntil("My Work", () -> count(myWork, R.string.Enum_MyWorkCategory_New) >= 0);
        return myWork;
    }

    @Test
    public void countsOpenListsAndFollowRefresh() {
        MyWorkActivity myWork = myWork();
        // The seeded data has 4 New work orders and 1 Emergency.
        assertEquals(4, count(myWork, R.string.Enum_MyWorkCategory_New));
        assertEquals(1, count(myWork, R.string.Enum_MyWorkCategory_Emergency));

        shadowOf(list(myWork)).performItemClick(row(myWork, R.string.Enum_MyWorkCategory_New));
        DefaultWOListActivity newList = next(DefaultWOListActivity.class);
        waitUntil("the New list", () -> records(newList) == 4);

        // Adding WO-1020 to the server's store changes nothing on screen until the refresh below;
        // the New count then goes from 4 to 5.
        server.store().add("w", Store.parse("<w id=\"1020\" cid=\"1\" n=\"WO-1020\" p=\"3\" t=\"1\" d=\"Clogged drain\" l=\"West Plaza\" dd=\"2026-12-20T17:00:00\" cd=\"2026-12-14T08:00:00\" lid=\"402\" cs=\"Globex Retail\" xu=\"1\" s=\"6\" sd=\"\" xa=\"1\" xe=\"101\" e=\"Tom Tech\" i=\"0.00\" nte=\"100.00\" xp=\"22\"/>"));
        clickMenu(myWork, R.string.Cmn_Btn_Refresh);
        waitUntil("the new count", () -> count(myWork, R.string.Enum_MyWorkCategory_New) == 5);

        ListView drawer = (ListView) myWork.findViewById(R.id.navigation_list);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // Drawer items hold string resource ids, so each title is resolved before the ordered
            // list is compared.
            entries.add(myWork.getString(((SwipeNavigationAdapter.SwipeNavigationItem<?>) drawer.getAdapter().getItem(i)).getTitle()));
        }
        assertEquals(Arrays.asList("Create work order", "Find work order", "My team's work", "Timecard", "Material orders",
                "Find materials", "Impairments", "Scan tag", "Settings", "Log out"), entries);
    }

    @Test
    public void allPendingSortsAndFiltersByCustomer() {
        MyWorkActivity myWork = myWork();
        shadowOf(list(myWork)).performItemClick(row(myWork, R.string.Enum_MyWorkCategory_AllPending));
        AllPendingWoListActivity allPending = next(AllPendingWoListActivity.class);
        // All pending starts with 9 records in the seeded data.
        waitUntil("the All pending list", () -> records(allPending) == 9);

        clickMenu(allPending, R.string.Wo_Btn_SortBy);
        // Choosing sort item 3 puts WO-1008 first; item 4 below puts WO-1007 first.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        waitUntil("sorted by due date", () -> "WO-1008".equals(firstLine(allPending)));
        clickMenu(allPending, R.string.Wo_Btn_SortBy);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        // Unscheduled orders of one priority follow by number, whatever their customers.
        waitUntil("sorted by scheduled start", () -> "WO-1007".equals(firstLine(allPending))
                && workOrderRow(allPending, "WO-1009") < workOrderRow(allPending, "WO-1010"));

        LinearLayout filters = (LinearLayout) allPending.findViewById(R.id.base_online_list_filter_container);
        // The second child of the filter bar opens the customer list.
        filters.getChildAt(1).performClick();
        AllPendingCustomersListActivity customers = next(AllPendingCustomersListActivity.class);
        waitUntil("the customers", () -> records(customers) == 3);
        // Position 2 leaves 3 work orders in All pending once the result is back.
        shadowOf(list(customers)).performItemClick(2);
        returnResult(allPending, customers);
        waitUntil("the Globex work orders", () -> records(allPending) == 3);
    }

    @Test
    public void alertsArriveOpenTheirWorkOrderAndAreDeleted() {
        MyWorkActivity myWork = myWork();
        // Both alerts go into the "poll" table and reach the app on the refresh.
        server.store().add("poll", Store.parse("<alert uid=\"101\" c=\"1\" woid=\"1003\" wonum=\"WO-1003\" atid=\"3\" eid=\"101\">Visit moved to Friday</alert>"));
        server.store().add("poll", Store.parse("<alert uid=\"101\" c=\"1\" woid=\"1001\" wonum=\"WO-1001\" atid=\"1\" eid=\"101\">Leak is getting worse</alert>"));
        clickMenu(myWork, R.string.Cmn_Btn_Refresh);
        waitUntil("two alerts", () -> count(myWork, R.string.Enum_MyWorkCategory_Alerts) == 2);
        // waitWithClock is needed because the dialog appears only after delayed work. It shows the
        // alert for WO-1003, the first one added.
        waitWithClock("the alert dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Visit moved to Friday"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        shadowOf(list(myWork)).performItemClick(row(myWork, R.string.Enum_MyWorkCategory_Alerts));
        AlertsListActivity alerts = next(AlertsListActivity.class);
        waitUntil("the alerts list", () -> records(alerts) == 2);
        // Row 0 is the alert for WO-1001, the second one added; confirming its dialog opens that
        // work order's details.
        shadowOf(list(alerts)).performItemClick(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(next(WODetailsActivity.class).getIntent().getDataString().contains("/wo/id/1001/"));

        ListView list = list(alerts);
        // Marks row 0 through its alert_delete view, and Delete selected then removes only that
        // alert.
        list.getAdapter().getView(0, null, list).findViewById(R.id.alert_delete).performClick();
        clickMenu(alerts, R.string.Cmn_Btn_DeleteSelected);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("one alert left", () -> records(alerts) == 1);
        clickMenu(alerts, R.string.Cmn_Btn_DeleteAll);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("no alert left", () -> records(alerts) == 0);
    }

    /** The rows of a details screen as caption = value. */
    private static Map<String, String> rows(Activity activity) {
        // A LinkedHashMap keeps the screen order for rowIndex, and null items (headers and
        // footers) are skipped.
        ListView list = list(activity);
        Map<String, String> rows = new LinkedHashMap<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) != null) {
                DefaultFieldLayout row = (DefaultFieldLayout) list.getAdapter().getView(i, null, list);
                rows.put(row.getLabelView().getText().toString(), row.getValueView().getText().toString());
            }
        }
        return rows;
    }

    /**
     * Returns -1 when no row has the caption.
     */
    private static int rowIndex(Activity activity, String caption) {
        return new ArrayList<>(rows(activity).keySet()).indexOf(caption);
    }

    @Test
    public void workOrderDetailsLoadRefreshAndWarnOnEmptyLocation() {
        MyWorkActivity myWork = myWork();
        shadowOf(list(myWork)).performItemClick(row(myWork, R.string.Enum_MyWorkCategory_PickedUp));
        DefaultWOListActivity open = next(DefaultWOListActivity.class);
        waitUntil("the open list", () -> records(open) == 3);
        // Paces the tap so that it is not ignored as a double tap after the previous screen
        // change.
        pace();
        shadowOf(list(open)).performItemClick(1);
        WODetailsActivity details = next(WODetailsActivity.class);
        // More than 10 caption rows show that the details have loaded rather than a partial
        // screen.
        waitUntil("WO-1004", () -> rows(details).size() > 10);
        Map<String, String> rows = rows(details);
        assertEquals("In progress", rows.get("Status"));
        assertEquals("High", rows.get("Priority"));
        assertEquals("Acme Corp", rows.get("Customer"));
        assertEquals("Main Campus / Building A", rows.get("Address"));
        assertEquals("Boiler pressure low", rows.get("Work description"));
        assertEquals("2 items", rows.get("Costs"));
        assertEquals("42", rows.get("Meter reading"));
        assertEquals("Fair", rows.get("Condition"));
        assertTrue(rows.get("Notes").contains("Tom Tech"));
        assertNotNull(details.getContext().getWorkOrderManager().getCommunitySettings(21));

        // The description and cid change only on the server; the refresh must bring the new
        // description onto the screen.
        server.store().find("w", "1004").set("d", "Boiler pressure dropping").set("cid", 2);
        clickMenu(details, R.string.Cmn_Btn_Refresh);
        waitUntil("the refreshed description", () -> "Boiler pressure dropping".equals(rows(details).get("Work description")));

        server.store().find("w", "1009").set("l", "");
        int[] at = {-1};
        // The one-element array lets the lambda hand out the row index that it found.
        waitUntil("WO-1009 in the list", () -> (at[0] = workOrderRow(open, "WO-1009")) >= 0);
        pace();
        shadowOf(list(open)).performItemClick(at[0]);
        WODetailsActivity noLocation = next(WODetailsActivity.class);
        waitUntil("WO-1009", () -> "Tenant request: extra keys".equals(rows(noLocation).get("Work description")));
        // With an empty l attribute, tapping Address shows the no-location message instead of
        // opening a location.
        shadowOf(list(noLocation)).performItemClick(rowIndex(noLocation, "Address"));
        assertEquals(noLocation.getString(R.string.Wo_DlgMsg_NoLocation), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().trim());

        shadowOf(list(myWork)).performItemClick(row(myWork, R.string.Enum_MyWorkCategory_PmRm));
        DefaultWOListActivity pm = next(DefaultWOListActivity.class);
        waitUntil("the PM list", () -> records(pm) == 1);
        shadowOf(list(pm)).performItemClick(0);
        WODetailsActivity planned = next(WODetailsActivity.class);
        // The PM list holds only WO-1010, and opening it has to load its work plan into the
        // WorkOrderManager.
        waitUntil("the work plan of WO-1010", () -> planned.getContext().getWorkOrderManager().getWorkPlan(1010) != null);
    }

    /** Fires the alarm of a background service, as AlarmManager would, and runs the service it starts. */
    private static void fireAlarm(Class<? extends IntentService> service) {
        // Only alarms whose saved intent action equals the service class name are fired. The
        // service the alarm starts is not run by Robolectric, so it is built and given one start
        // command here.
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (service.getName().equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                alarms.fireAlarm(alarm);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), started.getComponent().getClassName());
        Robolectric.buildService(service, started).create().startCommand(0, 1);
    }

    /**
     * Walks the work order's children under the store's monitor, as cost(...) does in the costs
     * tests.
     */
    private boolean serverHas(String woId, String tag, String attribute, String value) {
        synchronized (server.store()) {
            for (Store.Row kid : server.store().find("w", woId).kids) {
                if (kid.tag.equals(tag) && value.equals(kid.get(attribute))) {
                    return true;
                }
            }
            return false;
        }
    }

    @Test
    public void offlineQueueRetriesWhenTheConnectionComesBack() throws Exception {
        MyWorkActivity myWork = myWork();
        shadowOf(list(myWork)).performItemClick(row(myWork, R.string.Enum_MyWorkCategory_PickedUp));
        DefaultWOListActivity open = next(DefaultWOListActivity.class);
        waitUntil("the open list", () -> records(open) == 3);
        shadowOf(list(open)).performItemClick(0);
        WODetailsActivity details = next(WODetailsActivity.class);
        waitUntil("WO-1003", () -> "Broken door closer".equals(rows(details).get("Work description")));

        // The port is kept so that the server comes back on the same address the app uses.
        int port = server.getPort();
        server.stop();
        shadowOf(list(details)).performItemClick(rowIndex(details, "Notes"));
        WOAddNoteActivity note = next(WOAddNoteActivity.class);
        type(note, R.id.wo_add_note_field, "Closer arm ordered");
        tap(note, R.id.wo_add_note_btn);
        MessageManager queue = (MessageManager) note.getContext().getMessageManager();
        // A non-zero sleep interval is the sign that a send failed while the server was down; the
        // note stays queued, so the size is 1.
        waitUntil("an offline attempt", () -> queue.getSleepInterval() > 0);
        assertEquals(1, queue.size());

        server.start(port);
        // The connectivity broadcast makes the queue retry without waiting out its sleep interval,
        // and the note then reaches the server and leaves the queue.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil("the note on the server", () -> serverHas("1003", "n", "n", "Closer arm ordered"));
        waitUntil("an empty queue", () -> queue.size() == 0);
    }

    @Test
    public void pollAlarmAppliesServerUpdatesAndNotifiesAlerts() throws Exception {
        MyWorkActivity myWork = myWork();
        server.store().add("w", Store.parse("<w id=\"1021\" cid=\"1\" n=\"WO-1021\" p=\"3\" t=\"1\" d=\"Door sticks\" l=\"West Plaza\" dd=\"\" cd=\"\" lid=\"402\" cs=\"Globex Retail\" xu=\"1\" s=\"6\" sd=\"\" xa=\"1\" xe=\"101\" e=\"Tom Tech\" i=\"0.00\" nte=\"100.00\" xp=\"22\"/>"));
        server.store().find("w", "1004").set("d", "Boiler pressure restored").set("cid", 2);
        server.store().find("ds:p", "2").set("d", "Urgent");
        // This poll entry lists WO 1004 and a "ps" entry, so the alarm's poll fetches the changed
        // work order and the changed static data.
        server.store().add("poll", Store.parse("<p uid=\"101\" c=\"1\"><pwl/><pw id=\"1004\"/><ps c=\"p\"/></p>"));
        server.store().add("poll", Store.parse("<alert uid=\"101\" c=\"1\" woid=\"1004\" wonum=\"WO-1004\" atid=\"4\" eid=\"101\">Pressure alarm</alert>"));
        // Pauses My Work so that the poll runs while the screen is not resumed; the real-time
        // sleep passes before the alarm fires.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(myWork);
        Thread.sleep(2100);

        fireAlarm(WakefulPollService.class);
        WorkOrderManager workOrders = myWork.getContext().getWorkOrderManager();
        waitUntil("the new work order", () -> workOrders.getByServerId(1021) != null);
        waitUntil("the changed work order", () -> "Boiler pressure restored".equals(workOrders.getByServerId(1004).getDescription()));
        // Priority 2's display name comes from the static data, which the poll has to reload for
        // "Urgent" to appear.
        waitUntil("the changed priority", () -> "Urgent".equals(myWork.getString(myWork.getContext().getStaticData().getPriorityOrUnknown(2).getDisplayableName())));
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Exactly one notification is expected, for the Pressure alarm alert, and its content
        // intent opens WO 1004.
        waitUntil("the alert notification", () -> shadowOf(notifications).getAllNotifications().size() == 1);
        Intent opens = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertTrue(opens.getDataString().contains("/wo/id/1004/"));
    }

    @Test
    public void timeSyncAlarmStoresTheServerOffset() {
        MyWorkActivity myWork = myWork();
        UserSettingsManager settings = myWork.getContext().getUserSettingsManager();
        // The stored offset is read first, so the check measures only the change the alarm makes.
        long before = Long.parseLong(settings.getString(TimeSynchronizer.OFFSET_KEY));
        server.store().table("ts").set("_offset", 3600000);
        fireAlarm(TimeSynchronizerService.class);
        // The server offset of 3600000 ms (one hour) must be added to the previous value within
        // 60000 ms (one minute) to allow for request time.
        waitUntil("the new offset", () -> Math.abs(Long.parseLong(settings.getString(TimeSynchronizer.OFFSET_KEY)) - before - 3600000) < 60000);
    }

    @Test
    public void cleanupFromMyWorkPurgesOldWorkOrders() {
        MyWorkActivity myWork = myWork();
        assertEquals(1, count(myWork, R.string.Enum_MyWorkCategory_Completed));
        // Moves local time on 80 h (80 × 3600 × 1000 = 288000000 ms), so the one completed work
        // order becomes old enough to purge.
        CurrentTimeProvider.setProvider(new CurrentTimeProvider() {
            @Override
            protected long currentLocalTimeImpl() {
                return super.currentLocalTimeImpl() + 80 * 3600 * 1000L;
            }
        });
        try {
            shadowOf(list(myWork)).performItemClick(row(myWork, R.string.Enum_MyWorkCategory_New));
            // Opening a list and returning to My Work resumes it, and that resume brings the
            // cleanup: the Completed count drops to 0 and the server gets a "dc" row for 1006.
            returnResult(myWork, next(DefaultWOListActivity.class));
            waitUntil("the completed work order purged", () -> count(myWork, R.string.Enum_MyWorkCategory_Completed) == 0);
            waitUntil("the cleanup on the server", () -> server.store().find("dc", "1006") != null);
        } finally {
            // The provider is reset in finally so that the shifted clock never carries over into
            // another test, even when a wait fails.
            CurrentTimeProvider.resetCurrentProvider();
        }
    }
}
