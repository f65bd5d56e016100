package com.mibetro.corrigonet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mibetro.common.ui.asynctask.AsyncTasksQueue;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.controls.EditText;
import com.mibetro.common.ui.filters.StaticDataFilterActivity;
import com.mibetro.corrigonet.ui.mywork.DefaultWOListActivity;
import com.mibetro.corrigonet.ui.mywork.MyWorkActivity;
import com.mibetro.corrigonet.ui.wo.WOAssigneeActivity;
import com.mibetro.corrigonet.ui.wo.WOCustomerActivity;
import com.mibetro.corrigonet.ui.wo.WOCustomerInstructionsActivity;
import com.mibetro.corrigonet.ui.wo.WODetailsActivity;
import com.mibetro.corrigonet.ui.wo.WOListBySearchContextActivity;
import com.mibetro.corrigonet.ui.wo.assignment.WOAssignTeamListActivity;
import com.mibetro.corrigonet.ui.wo.assignment.WOAssignTechsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collection;

public class AssignmentTest extends JobTestBase {
    @Test
    public void reassignsToTechnicianOrUnassigns() {
        server.store().rows("ds:w").get(0).set("s", 1);
        server.store().table("el").set("s", 1);
        DefaultWOListActivity list = openNewList();
        tapRow(list, "WO-1002");
        WODetailsActivity details = next(WODetailsActivity.class);
        tapRow(details, "Tom Tech");
        WOAssigneeActivity assignee = next(WOAssigneeActivity.class);
        waitUntil("assignee details", () -> shows(assignee, "555-0101"));
        clickMenu(assignee, R.string.Wo_Btn_Reassign);
        WOAssignTechsActivity techs = next(WOAssignTechsActivity.class);
        waitUntil("employees", () -> rows(techs).contains("Mary Manager"));
        search(techs, "mary");
        waitUntil("search result", () -> rows(techs).equals("Mary Manager|1|>|\n"));

        tapField(techs, "Team");
        WOAssignTeamListActivity teams = next(WOAssignTeamListActivity.class);
        tapRow(teams, "Team South");
        backTo(teams, techs);
        tapField(techs, "Specialty");
        StaticDataFilterActivity<?> specialties = next(StaticDataFilterActivity.class);
        tapRow(specialties, "Plumber");
        backTo(specialties, techs);
        waitUntil("team and specialty", () -> rows(techs).equals("Sam Smith|1|>|\n"));

        tapRow(techs, "Sam Smith");
        dialog("vacation until 12/24/2026").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("techs saved", techs::isFinishing);
        backTo(techs, assignee);
        backTo(assignee, details);
        waitUntil("new assignee shown", () -> rows(details).contains("Assignee|Sam Smith"));
        assertEquals("103", server.store().find("w", "1002").get("xe"));

        tapRow(list, "WO-1007");
        WODetailsActivity other = next(WODetailsActivity.class);
        tapRow(other, "Tom Tech");
        WOAssigneeActivity otherAssignee = next(WOAssigneeActivity.class);
        waitUntil("assignee details", () -> shows(otherAssignee, "555-0101"));
        clickMenu(otherAssignee, R.string.Wo_Btn_Reassign);
        WOAssignTechsActivity otherTechs = next(WOAssignTechsActivity.class);
        waitUntil("employees", () -> rows(otherTechs).contains("Mary Manager"));
        tapField(otherTechs, other.getString(R.string.Wo_CellValue_Unassigned));
        waitUntil("unassign saved", otherTechs::isFinishing);
        backTo(otherTechs, otherAssignee);
        backTo(otherAssignee, other);
        waitUntil("unassigned shown", () -> rows(other).contains("Assignee|Unassigned"));
        assertEquals("0", server.store().find("w", "1007").get("xe"));
    }

    @Test
    public void showsAssigneeAndCustomerAndContactsThem() {
        DefaultWOListActivity list = openNewList();
        tapRow(list, "WO-1001");
        WODetailsActivity details = next(WODetailsActivity.class);
        tapRow(details, "Tom Tech");
        WOAssigneeActivity assignee = next(WOAssigneeActivity.class);
        waitUntil("assignee details", () -> shows(assignee, "555-0101"));
        tapField(assignee, "555-0101");
        dialog("Call 555-0101?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("tel:5550101", started(Intent.ACTION_DIAL).getDataString());
        tapField(assignee, "tom@demo.example");
        Intent mail = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("tom@demo.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assignee.finish();
        backTo(assignee, details);

        tapRow(details, "Call the front desk");
        WOCustomerInstructionsActivity instructions = next(WOCustomerInstructionsActivity.class);
        waitUntil("instructions", () -> shows(instructions, "Call the front desk on arrival"));
        instructions.finish();
        backTo(instructions, details);
        tapRow(details, "Contact info|555-0100");
        dialog("Call 555-0100?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("tel:5550100", started(Intent.ACTION_DIAL).getDataString());
        tapRow(details, "Main Campus / Building A");
        assertEquals("http://maps.google.com/maps?daddr=Main+Campus+%2F+Building+A", started(Intent.ACTION_VIEW).getDataString());

        tapRow(details, "Acme Corp");
        WOCustomerActivity customer = next(WOCustomerActivity.class);
        waitUntil("customer details", () -> shows(customer, "C-401") && shows(customer, "Jane Doe") && shows(customer, "Mary Manager"));
        clickMenu(customer, R.string.Wo_Btn_HistoryByCustomer);
        WOListBySearchContextActivity history = next(WOListBySearchContextActivity.class);
        waitUntil("customer history", () -> rows(history).contains("WO-0950"));

        tapRow(list, "WO-1007");
        WODetailsActivity other = next(WODetailsActivity.class);
        tapRow(other, "Globex Retail");
        WOCustomerActivity otherCustomer = next(WOCustomerActivity.class);
        waitUntil("other customer", () -> shows(otherCustomer, "C-402") && shows(otherCustomer, "Gary Globex"));
    }

    /** The next intent the app started, which must have this action (a host app would take it). */
    static Intent started(String action) {
        Intent[] intent = new Intent[1];
        waitUntil(action, () -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(action, intent[0].getAction());
        return intent[0];
    }

    private DefaultWOListActivity openNewList() {
        MyWorkActivity myWork = logIn(MyWorkActivity.class);
        tapRow(myWork, "New");
        return next(DefaultWOListActivity.class);
    }

    /** Texts of the screen's list rows, "label|value|" each, one row a line. */
    static String rows(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.base_list);
        StringBuilder out = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            String row = text(list.getAdapter().getView(i, null, list));
            out.append(row.isEmpty() ? "" : row + "\n");
        }
        return out.toString();
    }

    /** Taps the first row of the screen's list that shows this text. */
    static void tapRow(Activity activity, String text) {
        ListView list = (ListView) activity.findViewById(R.id.base_list);
        waitUntil("row " + text, () -> rows(activity).contains(text));
        int position = 0;
        while (!text(list.getAdapter().getView(position, null, list)).contains(text)) {
            position++;
        }
        shadowOf(list).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a shown view of the screen (outside lists) shows this text. */
    static boolean shows(Activity activity, String text) {
        return field(activity.getWindow().getDecorView(), text) != null;
    }

    /** Taps the field (outside the list) that shows this text. */
    static void tapField(Activity activity, String text) {
        View field = field(activity.getWindow().getDecorView(), text);
        assertNotNull(text, field);
        field.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View field(View view, String text) {
        if (view instanceof ListView) {
            return null;
        }
        if ((view instanceof DefaultFieldLayout || view instanceof TextView) && view.isShown() && text(view).contains(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = field(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Types into the list's search field and lets its typing pause pass. */
    static void search(Activity activity, String text) {
        View container = activity.findViewById(R.id.base_online_list_filter_container);
        ((EditText) container.findViewById(R.id.filter_by_name_edit_text)).setText(text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(View view) {
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + "|" : "";
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** Waits for the alert dialog whose message holds this text. */
    static AlertDialog dialog(String text) {
        waitUntil("dialog " + text, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(text));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Hands the finished screen's result to the screen that started it, as the system would. */
    static void backTo(Activity child, Activity parent) {
        waitUntil(child.getClass().getSimpleName() + " finished", child::isFinishing);
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(parent);
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        instrumentation.callActivityOnResume(parent);
        settle();
    }

    /** Waits until the app's queue of screen tasks (loads, saves) is empty. */
    static void settle() {
        Collection<?> tasks = ReflectionHelpers.getField(AsyncTasksQueue.getGlobalQueue(), "_tasks");
        waitUntil("tasks done", tasks::isEmpty);
    }
}
