package com.mibetro.corrigonet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mibetro.common.ui.actionbar.SwipeNavigationAdapter;
import com.mibetro.corrigonet.ui.filters.allpendingcustomer.AllPendingCustomersListActivity;
import com.mibetro.corrigonet.ui.mywork.AllPendingWoListActivity;

import com.mibetro.corrigonet.ui.mywork.DefaultWOListActivity;
import com.mibetro.corrigonet.ui.mywork.MyWorkActivity;
import com.mibetro.corrigonet.ui.mywork.MyWorkItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.Store;

public class MyWorkTest extends JobTestBase {
    private static ListView list(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) activity.findViewById(R.id.base_list);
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
        throw new AssertionError("No row " + caption);
    }

    private static long count(MyWorkActivity myWork, int captionResId) {
        return ((MyWorkItem) list(myWork).getAdapter().getItem(row(myWork, captionResId))).getCount();
    }

    @Test
    public void countsOpenListsAndFollowRefresh() {
        MyWorkActivity myWork = logIn(MyWorkActivity.class);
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
        MyWorkActivity myWork = logIn(MyWorkActivity.class);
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
}
