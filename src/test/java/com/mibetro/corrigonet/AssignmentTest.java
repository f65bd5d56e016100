/*
 * Robolectric tests that drive the work-order assignment screens against the stub server. They
 * cover reassigning a work order to a technician or unassigning it, showing and contacting the
 * assignee and customer, assigning a provider then sending and recalling the order, and sending by
 * email or fax to a provider off the network. Each test first edits rows in server.store() and
 * then walks the screens by tapping. It checks both what the screens show and what the store ends
 * up holding. The static helpers find views by their visible text and flatten list rows into
 * "text|" strings. They also stand in for the system back stack: backTo hands a finished screen's
 * result to its parent and then waits for the app's task queue to empty.
 */
package com.mibetro.corrigonet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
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
import com.mibetro.common.ui.controls.DefaultEditFieldLayout;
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
import com.mibetro.corrigonet.ui.wo.assignment.RecallWOActivity;
import com.mibetro.corrigonet.ui.wo.assignment.SendWOActivity;
import com.mibetro.corrigonet.ui.wo.assignment.WOAssignEmptyZipCodeActivity;
import com.mibetro.corrigonet.ui.wo.assignment.WOAssignProvidersActivity;
import com.mibetro.corrigonet.ui.wo.assignment.WOAssignSettingsActivity;
import com.mibetro.corrigonet.ui.wo.assignment.WOAssignTeamListActivity;
import com.mibetro.corrigonet.ui.wo.assignment.WOAssignTechsActivity;
import com.mibetro.corrigonet.ui.wo.assignment.WonActionActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collection;

import stubs.Store.Row;

public class AssignmentTest extends JobTestBase {
    /**
     * Set by openNewList and openAssignee and reused by later steps, so openAssignee must run
     * after openNewList.
     */
    private DefaultWOListActivity list;
    private WODetailsActivity details;
    private WOAssigneeActivity assignee;

    /**
     * Filters the technician list by search, team and specialty, reassigns the work order to the
     * one technician left, then unassigns a second work order; each change is checked on screen
     * and in the store.
     */
    @Test
    public void reassignsToTechnicianOrUnassigns() {
        // Store edits come before login so the app reads them when it loads its data.
        server.store().rows("ds:w").get(0).set("s", 1);
        server.store().table("el").set("s", 1);
        openNewList();
        openAssignee("WO-1002");
        WOAssignTechsActivity techs = reassign(WOAssignTechsActivity.class);
        // The full employee list must be loaded before searching, otherwise the search would
        // filter an empty list.
        waitUntil("employees", () -> rows(techs).contains("Mary Manager"));
        search(techs, "mary");
        // Exact match: one row whose visible texts are "Mary Manager", "1" and ">", each followed
        // by "|", and the row ended by a line break.
        expectRows(techs, "Mary Manager|1|>|\n");

        tapField(techs, "Team");
        WOAssignTeamListActivity teams = next(WOAssignTeamListActivity.class);
        tapRow(teams, "Team South");
        // The filter screen's result goes back to the technician list, which applies the chosen
        // team.
        backTo(teams, techs);
        tapField(techs, "Specialty");
        StaticDataFilterActivity<?> specialties = next(StaticDataFilterActivity.class);
        tapRow(specialties, "Plumber");
        backTo(specialties, techs);
        expectRows(techs, "Sam Smith|1|>|\n");

        tapRow(techs, "Sam Smith");
        // Picking this technician brings up a dialog that mentions the vacation; the positive
        // button accepts the choice anyway.
        confirm("vacation until 12/24/2026");
        // The result passes from the technicians screen to the assignee screen and then to the
        // details screen, one backTo call per pair.
        back(techs, assignee, details);
        waitUntil("new assignee shown", () -> rows(details).contains("Assignee|Sam Smith"));
        // Checks the server side too: the new assignment reached the store.
        assertEquals("103", server.store().find("w", "1002").get("xe"));

        // backTo waits for the child to be finishing, so the details screen is finished by hand
        // first.
        details.finish();
        back(details, list);
        openAssignee("WO-1007");
        WOAssignTechsActivity otherTechs = reassign(WOAssignTechsActivity.class);
        waitUntil("employees", () -> rows(otherTechs).contains("Mary Manager"));
        // Tapping the "Unassigned" field chooses no technician at all.
        tapField(otherTechs, otherTechs.getString(R.string.Wo_CellValue_Unassigned));
        back(otherTechs, assignee, details);
        waitUntil("unassigned shown", () -> rows(details).contains("Assignee|Unassigned"));
        // An unassigned work order is stored with "0" in this column.
        assertEquals("0", server.store().find("w", "1007").get("xe"));
    }

    /**
     * Follows every contact link of the assignee and the customer, then the customer's history,
     * and checks that a second work order opens its own customer.
     */
    @Test
    public void showsAssigneeAndCustomerAndContactsThem() {
        openNewList();
        openAssignee("WO-1001");
        tapField(assignee, "555-0101");
        confirm("Call 555-0101?");
        // The dial intent carries only the digits: "555-0101" becomes "tel:5550101".
        assertEquals("tel:5550101", started(Intent.ACTION_DIAL).getDataString());
        tapField(assignee, "tom@demo.example");
        // Mail goes through a chooser, so the real send intent is the chooser's EXTRA_INTENT.
        Intent mail = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("tom@demo.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assignee.finish();
        back(assignee, details);

        tapRow(details, "Call the front desk");
        WOCustomerInstructionsActivity instructions = next(WOCustomerInstructionsActivity.class);
        waitUntil("instructions", () -> shows(instructions, "Call the front desk on arrival"));
        instructions.finish();
        back(instructions, details);
        tapRow(details, "Contact info|555-0100");
        confirm("Call 555-0100?");
        assertEquals("tel:5550100", started(Intent.ACTION_DIAL).getDataString());
        tapRow(details, "Main Campus / Building A");
        // The address is URL-encoded into the maps query: spaces become "+" and "/" becomes "%2F".
        assertEquals("http://maps.google.com/maps?daddr=Main+Campus+%2F+Building+A", started(Intent.ACTION_VIEW).getDataString());

        tapRow(details, "Acme Corp");
        WOCustomerActivity customer = next(WOCustomerActivity.class);
        // Waits until all three texts show at once, so the check does not pass on a half-filled
        // screen.
        waitUntil("customer details", () -> shows(customer, "C-401") && shows(customer, "Jane Doe") && shows(customer, "Mary Manager"));
        clickMenu(customer, R.string.Wo_Btn_HistoryByCustomer);
        WOListBySearchContextActivity history = next(WOListBySearchContextActivity.class);
        waitUntil("customer history", () -> rows(history).contains("WO-0950"));

        history.finish();
        back(history, customer);
        customer.finish();
        back(customer, details);
        details.finish();
        back(details, list);
        tapRow(list, "WO-1007");
        WODetailsActivity other = next(WODetailsActivity.class);
        tapRow(other, "Globex Retail");
        WOCustomerActivity otherCustomer = next(WOCustomerActivity.class);
        waitUntil("other customer", () -> shows(otherCustomer, "C-402") && shows(otherCustomer, "Gary Globex"));
    }

    /**
     * Narrows the provider list by radius, search and trade, assigns and sends to a provider, then
     * recalls the order; the recall must keep the assignee.
     */
    @Test
    public void assignsProviderThenSendsAndRecallsTheWO() {
        server.store().table("prl").set("s", 1);
        openNewList();
        openAssignee("WO-1002");
        WOAssignProvidersActivity providers = providersTab();
        expectRows(providers, "CoolAir Inc.|3|>|\n");
        // Turns on providers off the network through the settings screen before any other filter
        // is set.
        includeNonConnectedProviders(providers);
        // Tapping the zip code field opens a pick list, and the local radius is chosen from it.
        tapField(providers, "10001");
        pick(providers.getString(R.string.Filter_Btn_Local));
        waitUntil("local radius", () -> rows(providers).contains("Quick Fix LLC"));
        search(providers, "quick");
        expectRows(providers, "Quick Fix LLC|0|>|\n");
        tapField(providers, providers.getString(R.string.Filter_Title_Trade));
        StaticDataFilterActivity<?> trades = next(StaticDataFilterActivity.class);
        tapRow(trades, "HVAC");
        backTo(trades, providers);
        expectRows(providers, "CoolAir Inc.|3|>|\n");

        SendWOActivity send = assignAndSend(providers, "CoolAir Inc.");
        type(send, R.id.send_wo_comment, "Please replace the filter");
        tap(send, R.id.send_wo_send_btn);
        backTo(send, details);
        // The store holds the provider number once the send has reached the server.
        waitUntil("sent", () -> "P-1002".equals(server.store().find("w", "1002").get("pn")));
        waitUntil("provider shown", () -> rows(details).contains("Assignee|CoolAir Inc."));
        assertEquals("201", server.store().find("w", "1002").get("xe"));

        clickMenu(details, R.string.WON_Btn_RecallWo);
        RecallWOActivity recall = next(RecallWOActivity.class);
        // The first recall tap without a note only brings up the validation dialog; after a note
        // is typed, tapAgain is used because the button was just tapped.
        tap(recall, R.id.recall_wo_recall_btn);
        confirm(recall.getString(R.string.WON_Validation_NoteRequiredForRecalling));
        type(recall, R.id.recall_wo_comment, "Our own technician will go");
        tapAgain(recall, R.id.recall_wo_recall_btn);
        backTo(recall, details);
        // After the recall, this column of the store is emptied.
        waitUntil("recalled", () -> "".equals(server.store().find("w", "1002").get("pn")));
        waitUntil("not sent shown", () -> rows(details).contains(details.getString(R.string.Wo_CellValue_ProviderNumberNotSent)));
        // A refresh reloads from the server; the assignee and column xe stay as they were, so a
        // recall does not unassign the work order.
        clickMenu(details, R.string.Cmn_Btn_Refresh);
        settle();
        waitUntil("assignee kept", () -> rows(details).contains("Assignee|CoolAir Inc."));
        assertEquals("201", server.store().find("w", "1002").get("xe"));
    }

    /**
     * A provider off the network gets a send form instead; this test checks email and fax
     * validation and what is stored for a fax. It then checks that reassigning a work order with
     * an empty zip code opens the empty-zip screen.
     */
    @Test
    public void sendsToProviderOffTheNetworkByEmailOrFax() {
        // Empties column z of work order 1002 for the second half of the test, where reassigning
        // it is expected to open the empty-zip-code screen.
        server.store().find("w", "1002").set("z", "");
        openNewList();
        openAssignee("WO-1007");
        WOAssignProvidersActivity providers = providersTab();
        // Lets the providers load finish before the settings screen is opened on top of it.
        settle();
        includeNonConnectedProviders(providers);
        tapField(providers, "10002");
        pick(providers.getString(R.string.Filter_Btn_Local));
        SendWOActivity send = assignAndSend(providers, "Quick Fix LLC");
        tap(send, R.id.send_wo_send_btn);

        WonActionActivity form = next(WonActionActivity.class);
        assertEquals("office@quickfix.example", editField(form, "Email").getValue());
        // An empty subject fails validation, and the email typed so far must stay filled in.
        editField(form, "Subject").setValue("");
        tapField(form, "Send");
        confirm("Subject is required.");
        assertEquals("office@quickfix.example", editField(form, "Email").getValue());
        // Switching to fax fills in the provider's fax number, which the form then rejects until
        // it is replaced with "212-555-0400".
        clickMenu(form, "Send by fax");
        assertEquals("555-0400", editField(form, "Fax to").getValue());
        editField(form, "Subject").setValue("Fire dampers at Globex");
        tapAgain(form, "Send");
        confirm(form.getString(R.string.WonActions_Validation_InvalidFaxNumber));
        assertEquals("Fire dampers at Globex", editField(form, "Subject").getValue());
        editField(form, "Fax to").setValue("212-555-0400");
        tapAgain(form, "Send");
        // Form, send screen and details each hand their result down in turn.
        back(form, send, details);
        waitUntil("sent by fax", () -> "Sent".equals(server.store().find("w", "1007").get("pn")));
        Row sent = server.store().rows("ws").get(0);
        // The first "ws" row holds the method, the number and the subject, here joined with
        // spaces: "f", "212-555-0400" and the subject.
        assertEquals("f 212-555-0400 Fire dampers at Globex", sent.get("m") + " " + sent.get("p") + " " + sent.get("s"));
        waitUntil("provider shown", () -> rows(details).contains("Assignee|Quick Fix LLC"));

        details.finish();
        back(details, list);
        openAssignee("WO-1002");
        WOAssignEmptyZipCodeActivity emptyZip = reassign(WOAssignEmptyZipCodeActivity.class);
        assertTrue(shows(emptyZip, emptyZip.getString(R.string.Wo_Value_EmptyZipCode)));
        // Choosing the first tab leaves the empty-zip screen; once the assignee screen has its
        // result, it opens the technicians list.
        emptyZip.getSupportActionBar().getTabAt(0).select();
        backTo(emptyZip, assignee);
        WOAssignTechsActivity techs = next(WOAssignTechsActivity.class);
        waitUntil("employees", () -> rows(techs).contains("Sam Smith"));
    }

    private void openNewList() {
        // Logs in, opens the "New" group and keeps the list screen for openAssignee.
        MyWorkActivity myWork = logIn(MyWorkActivity.class);
        tapRow(myWork, "New");
        list = next(DefaultWOListActivity.class);
    }

    /** From the WO list: the WO's details, then the details of its assignee, the sample technician. */
    private void openAssignee(String woNumber) {
        tapRow(list, woNumber);
        details = next(WODetailsActivity.class);
        tapRow(details, "Tom Tech");
        assignee = next(WOAssigneeActivity.class);
        // The assignee's phone number showing means the assignee's details have loaded.
        waitUntil("assignee details", () -> shows(assignee, "555-0101"));
    }

    private <T extends Activity> T reassign(Class<T> screen) {
        // The screen opened depends on the work order, so the caller names the type it expects.
        clickMenu(assignee, R.string.Wo_Btn_Reassign);
        return next(screen);
    }

    private WOAssignProvidersActivity providersTab() {
        WOAssignTechsActivity techs = reassign(WOAssignTechsActivity.class);
        settle();
        // Selecting the second tab finishes the technicians screen; once its result reaches the
        // assignee screen, that screen opens the providers list.
        techs.getSupportActionBar().getTabAt(1).select();
        backTo(techs, assignee);
        return next(WOAssignProvidersActivity.class);
    }

    private static void includeNonConnectedProviders(WOAssignProvidersActivity providers) {
        clickMenu(providers, R.string.Cmn_Btn_Settings);
        WOAssignSettingsActivity settings = next(WOAssignSettingsActivity.class);
        tapField(settings, settings.getString(R.string.Filter_Title_NonConnectedProviders));
        pick("Yes");
        // Saving finishes the settings screen, and backTo hands the new settings to the providers
        // list.
        tap(settings, R.id.distance_save_btn);
        backTo(settings, providers);
    }

    /** Assigns the provider, answers Send to the question that follows, and returns the send screen. */
    private SendWOActivity assignAndSend(WOAssignProvidersActivity providers, String provider) {
        tapRow(providers, provider);
        // After the provider is assigned, a dialog asks whether to send the order; the positive
        // button answers Send.
        confirm(providers.getString(R.string.WON_DlgMsg_SendToProvider));
        back(providers, assignee, details);
        return next(SendWOActivity.class);
    }

    /** Hands each finished screen's result down to the one under it. */
    static void back(Activity... stack) {
        // Pairs neighbours in order: for (a, b, c) it calls backTo(a, b) and then backTo(b, c);
        // fewer than two screens does nothing.
        for (int i = 1; i < stack.length; i++) {
            backTo(stack[i - 1], stack[i]);
        }
    }

    /** Answers the positive button of the alert dialog whose message holds this text. */
    static void confirm(String text) {
        // dialog waits until a matching dialog is showing, so the button exists when it is
        // clicked.
        dialog(text).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The edit row of the screen whose label shows this text. */
    static DefaultEditFieldLayout editField(Activity activity, String label) {
        DefaultEditFieldLayout field = editField(activity.getWindow().getDecorView(), label);
        assertNotNull(label, field);
        return field;
    }

    /**
     * Depth-first over the view tree; the first edit row in child order whose label contains the
     * text wins, and null means none was found.
     */
    private static DefaultEditFieldLayout editField(View view, String label) {
        if (view instanceof DefaultEditFieldLayout && ((DefaultEditFieldLayout) view).getLabelView().getText().toString().contains(label)) {
            return (DefaultEditFieldLayout) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            DefaultEditFieldLayout found = editField(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the options-menu item with this title. */
    static void clickMenu(Activity activity, String title) {
        // The options menu is rebuilt into a fresh RoboMenu on each call, and onPrepareOptionsMenu
        // runs so visibility is up to date; hidden items are skipped and titles must match
        // exactly.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle()) && menu.getItem(i).isVisible()) {
                ((RoboMenuItem) menu.getItem(i)).click();
                // Runs the main looper so the click's effects have happened before the caller's
                // next step.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("No menu item " + title);
    }

    /** Taps a button a second time, after the pause a user takes (the app ignores double taps). */
    static void tapAgain(Activity activity, int id) {
        userPause();
        tap(activity, id);
    }

    static void tapAgain(Activity activity, String text) {
        userPause();
        tapField(activity, text);
    }

    private static void userPause() {
        try {
            // Sleeps the test thread in real time; the main looper is not advanced by this.
            Thread.sleep(600);
        } catch (InterruptedException e) {
            // Rethrown unchecked, so the helpers that pause need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /** Picks the item with this text in the list dialog on screen. */
    static void pick(String item) {
        // Waits for a showing dialog that has a list; the scan below takes the first row whose
        // visible text contains the item.
        waitUntil("pick list with " + item, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing() && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        int position = 0;
        while (!text(list.getAdapter().getView(position, null, list)).contains(item)) {
            position++;
        }
        shadowOf(list).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next intent the app started, which must have this action (a host app would take it). */
    static Intent started(String action) {
        Intent[] intent = new Intent[1];
        // The one-element array lets the lambda keep the intent it found; getNextStartedActivity
        // takes the intent off Robolectric's queue, so each call gets the next one.
        waitUntil(action, () -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(action, intent[0].getAction());
        return intent[0];
    }

    /** Waits until the screen's list shows just these rows. */
    static void expectRows(Activity activity, String expected) {
        try {
            waitUntil(expected, () -> rows(activity).equals(expected));
        } catch (AssertionError e) {
            // When waiting ends in an AssertionError, repeating the check as assertEquals reports
            // the expected and actual rows side by side.
            assertEquals(expected, rows(activity));
        }
    }

    /** Texts of the screen's list rows, "label|value|" each, one row a line. */
    static String rows(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.base_list);
        StringBuilder out = new StringBuilder();
        // A list with no adapter yields "". Rows with no visible text add nothing. A row showing
        // "Assignee" and "Sam Smith" becomes "Assignee|Sam Smith|\n", which is why tests check
        // rows(...).contains("Assignee|Sam Smith").
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            String row = text(list.getAdapter().getView(i, null, list));
            out.append(row.isEmpty() ? "" : row + "\n");
        }
        return out.toString();
    }

    /** Taps the first row of the screen's list that shows this text, after a user's pause (the app ignores double taps). */
    static void tapRow(Activity activity, String text) {
        ListView list = (ListView) activity.findViewById(R.id.base_list);
        // The list is looked up once; the wait makes sure a matching row exists before the scan,
        // which takes the first row containing the text.
        waitUntil("row " + text, () -> rows(activity).contains(text));
        int position = 0;
        while (!text(list.getAdapter().getView(position, null, list)).contains(text)) {
            position++;
        }
        userPause();
        shadowOf(list).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a shown view of the screen (outside lists) shows this text. */
    static boolean shows(Activity activity, String text) {
        // Text inside list views is never found here, because field stops at any ListView.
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
        // A DefaultFieldLayout matches when all its visible texts joined as "a|b|" contain the
        // text, so a field showing "Team" and "Team South" matches "Team". A plain TextView must
        // equal the text exactly, and only views on screen (isShown) count; a match that is not
        // shown still has its children searched.
        boolean match = view instanceof DefaultFieldLayout ? text(view).contains(text)
                : view instanceof TextView && ((TextView) view).getText().toString().equals(text);
        if (match && view.isShown()) {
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
        // Advances looper time by one second so the list's delayed search after typing runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(View view) {
        if (view instanceof TextView) {
            // Any TextView counts, which includes buttons and edit fields. Only the view's own
            // visibility is checked, and both INVISIBLE and GONE give "".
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
        // Pauses and resumes the parent around the result, as the system does. child.getIntent()
        // is the intent that started the child, which Robolectric uses to find the request code
        // for onActivityResult.
        instrumentation.callActivityOnPause(parent);
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        instrumentation.callActivityOnResume(parent);
        // Waits for the work the parent starts on getting the result, so the next step sees the
        // updated screen.
        settle();
    }

    /** Waits until the app's queue of screen tasks (loads, saves) is empty. */
    static void settle() {
        // Reads the queue's private _tasks collection by reflection, then polls that same
        // collection object until it is empty.
        Collection<?> tasks = ReflectionHelpers.getField(AsyncTasksQueue.getGlobalQueue(), "_tasks");
        waitUntil("tasks done", tasks::isEmpty);
    }
}
