package com.mibetro.corrigonet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mibetro.common.ui.actionbar.SwipeNavigationAdapter;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.corrigonet.ui.filters.allpendingcustomer.AllPendingCustomersListActivity;
import com.mibetro.corrigonet.ui.mywork.AlertsListActivity;
import com.mibetro.corrigonet.ui.mywork.AllPendingWoListActivity;

import com.mibetro.corrigonet.ui.mywork.DefaultWOListActivity;
import com.mibetro.corrigonet.ui.mywork.MyWorkActivity;
import com.mibetro.corrigonet.ui.mywork.MyWorkItem;
import com.mibetro.corrigonet.ui.wo.WODetailsActivity;

import org.junit.Test;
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
    private static ListView list(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) activity.findViewById(R.id.base_list);
    }

    /** Like waitUntil, but the device clock goes on too, so background loops that wait a while run again. */
    private static void waitWithClock(String what, BooleanSupplier condition) {
        waitUntil(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Hands the result of a finished screen back to its caller, which pauses and resumes around it as on a device. */
    private static void returnResult(Activity caller, Activity finished) {
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        instrumentation.callActivityOnPause(caller);
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        instrumentation.callActivityOnResume(caller);
    }

    private static String firstLine(Activity activity) {
        ListView list = list(activity);
        View row = list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(R.id.wo_list_item_first)).getText().toString();
    }

    /** The number of record rows of a list screen (without its header and footer views). */
    private static int records(Activity activity) {
        ListView list = list(activity);
        int records = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            records += list.getAdapter().getItem(i) != null ? 1 : 0;
        }
        return records;
    }

    /** The My Work row with this caption. */
    private static int row(MyWorkActivity myWork, int captionResId) {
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
        int row = row(myWork, captionResId);
        return row < 0 ? -1 : ((MyWorkItem) list(myWork).getAdapter().getItem(row)).getCount();
    }

    private MyWorkActivity myWork() {
        MyWorkActivity myWork = logIn(MyWorkActivity.class);
        waitUntil("My Work", () -> count(myWork, R.string.Enum_MyWorkCategory_New) >= 0);
        return myWork;
    }

    @Test
    public void countsOpenListsAndFollowRefresh() {
        MyWorkActivity myWork = myWork();
        assertEquals(4, count(myWork, R.string.Enum_MyWorkCategory_New));
        assertEquals(1, count(myWork, R.string.Enum_MyWorkCategory_Emergency));

        shadowOf(list(myWork)).performItemClick(row(myWork, R.string.Enum_MyWorkCategory_New));
        DefaultWOListActivity newList = next(DefaultWOListActivity.class);
        waitUntil("the New list", () -> records(newList) == 4);

        server.store().add("w", Store.parse("<w id=\"1020\" cid=\"1\" n=\"WO-1020\" p=\"3\" t=\"1\" d=\"Clogged drain\" l=\"West Plaza\" dd=\"2026-12-20T17:00:00\" cd=\"2026-12-14T08:00:00\" lid=\"402\" cs=\"Globex Retail\" xu=\"1\" s=\"6\" sd=\"\" xa=\"1\" xe=\"101\" e=\"Tom Tech\" i=\"0.00\" nte=\"100.00\" xp=\"22\"/>"));
        clickMenu(myWork, R.string.Cmn_Btn_Refresh);
        waitUntil("the new count", () -> count(myWork, R.string.Enum_MyWorkCategory_New) == 5);

        ListView drawer = (ListView) myWork.findViewById(R.id.navigation_list);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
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
        waitUntil("the All pending list", () -> records(allPending) == 9);

        clickMenu(allPending, R.string.Wo_Btn_SortBy);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        waitUntil("sorted by due date", () -> "WO-1008".equals(firstLine(allPending)));

        LinearLayout filters = (LinearLayout) allPending.findViewById(R.id.base_online_list_filter_container);
        filters.getChildAt(1).performClick();
        AllPendingCustomersListActivity customers = next(AllPendingCustomersListActivity.class);
        waitUntil("the customers", () -> records(customers) == 3);
        shadowOf(list(customers)).performItemClick(2);
        returnResult(allPending, customers);
        waitUntil("the Globex work orders", () -> records(allPending) == 3);
    }

    @Test
    public void alertsArriveOpenTheirWorkOrderAndAreDeleted() {
        MyWorkActivity myWork = myWork();
        server.store().add("poll", Store.parse("<alert uid=\"101\" c=\"1\" woid=\"1003\" wonum=\"WO-1003\" atid=\"3\" eid=\"101\">Visit moved to Friday</alert>"));
        server.store().add("poll", Store.parse("<alert uid=\"101\" c=\"1\" woid=\"1001\" wonum=\"WO-1001\" atid=\"1\" eid=\"101\">Leak is getting worse</alert>"));
        clickMenu(myWork, R.string.Cmn_Btn_Refresh);
        waitUntil("two alerts", () -> count(myWork, R.string.Enum_MyWorkCategory_Alerts) == 2);
        waitWithClock("the alert dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Visit moved to Friday"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        shadowOf(list(myWork)).performItemClick(row(myWork, R.string.Enum_MyWorkCategory_Alerts));
        AlertsListActivity alerts = next(AlertsListActivity.class);
        waitUntil("the alerts list", () -> records(alerts) == 2);
        shadowOf(list(alerts)).performItemClick(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(next(WODetailsActivity.class).getIntent().getDataString().contains("/wo/id/1001/"));

        ListView list = list(alerts);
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

    private static int rowIndex(Activity activity, String caption) {
        return new ArrayList<>(rows(activity).keySet()).indexOf(caption);
    }

    @Test
    public void workOrderDetailsLoadRefreshAndWarnOnEmptyLocation() {
        MyWorkActivity myWork = myWork();
        shadowOf(list(myWork)).performItemClick(row(myWork, R.string.Enum_MyWorkCategory_PickedUp));
        DefaultWOListActivity open = next(DefaultWOListActivity.class);
        waitUntil("the open list", () -> records(open) == 3);
        shadowOf(list(open)).performItemClick(1);
        WODetailsActivity details = next(WODetailsActivity.class);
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

        server.store().find("w", "1004").set("d", "Boiler pressure dropping").set("cid", 2);
        clickMenu(details, R.string.Cmn_Btn_Refresh);
        waitUntil("the refreshed description", () -> "Boiler pressure dropping".equals(rows(details).get("Work description")));

        server.store().find("w", "1009").set("l", "");
        shadowOf(list(open)).performItemClick(2);
        WODetailsActivity noLocation = next(WODetailsActivity.class);
        waitUntil("WO-1009", () -> "Tenant request: extra keys".equals(rows(noLocation).get("Work description")));
        shadowOf(list(noLocation)).performItemClick(rowIndex(noLocation, "Address"));
        assertEquals(noLocation.getString(R.string.Wo_DlgMsg_NoLocation), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().trim());

        shadowOf(list(myWork)).performItemClick(row(myWork, R.string.Enum_MyWorkCategory_PmRm));
        DefaultWOListActivity pm = next(DefaultWOListActivity.class);
        waitUntil("the PM list", () -> records(pm) == 1);
        shadowOf(list(pm)).performItemClick(0);
        WODetailsActivity planned = next(WODetailsActivity.class);
        waitUntil("the work plan of WO-1010", () -> planned.getContext().getWorkOrderManager().getWorkPlan(1010) != null);
    }
}
