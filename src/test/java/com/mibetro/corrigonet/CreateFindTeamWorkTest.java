/*
 * Robolectric tests that create a work order through the wizard and its review, search work orders
 * with filters, and browse the team's work lists, checking screen rows and the stub server's
 * store. The stack field mirrors the screens the app has open: each test puts My Work at the
 * bottom, and every later screen must be taken with open so that the top entry is always the one
 * that finishes next. When the top screen finishes, handBack removes it and pauses, feeds and
 * resumes the screen below; open, unwindTo and backTo call it while they poll, so results arrive
 * in device order. Rows are matched on the whole text of a single text view, not on substrings.
 */
package com.mibetro.corrigonet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mibetro.common.ui.controls.DefaultEditFieldLayout;
import com.mibetro.common.ui.activities.edit.EditDateTimeActivity;
import com.mibetro.common.ui.activities.edit.EditLongTextActivity;
import com.mibetro.common.ui.activities.lists.OnlineListWithModelActivity;
import com.mibetro.corrigonet.ui.mywork.DefaultWOListActivity;
import com.mibetro.corrigonet.ui.mywork.MyWorkActivity;
import com.mibetro.corrigonet.ui.newwo.ContactActivity;
import com.mibetro.corrigonet.ui.newwo.ContactPersonListActivity;
import com.mibetro.corrigonet.ui.newwo.NewWoReviewActivity;
import com.mibetro.corrigonet.ui.newwo.SimpleListActivityWithDataSource;
import com.mibetro.corrigonet.ui.newwo.AssetListActivity;
import com.mibetro.corrigonet.ui.wo.WODetailsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;
import java.util.List;

import stubs.Store.Row;
import android.app.AlertDialog;
import com.mibetro.common.ui.activities.lists.OnlineListWithModelFiltersActivity;
import com.mibetro.common.ui.filters.CountFilterActivity;
import com.mibetro.common.ui.filters.DateFilterActivity;
import com.mibetro.common.ui.filters.StaticDataFilterActivity;
import com.mibetro.corrigonet.ui.TeamWorkActivity;
import com.mibetro.corrigonet.ui.onlinewo.OnlineWOStatusActivity;
import com.mibetro.corrigonet.ui.scope.ScopeSelectionListActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import stubs.Store;
import static org.junit.Assert.assertFalse;


/** Create a work order, find one, and the team's work, from the My Work drawer. */
public class CreateFindTeamWorkTest extends JobTestBase {
    /** Screens the app has open, the first at the bottom. */
    private final List<Activity> stack = new ArrayList<>();

    /**
     * Walks every wizard step for a service request, then changes the contact and the assignee
     * from the review before saving, and checks the stored work order and its listing under New.
     */
    @Test
    public void createsRequestThroughWizardAndReview() throws Exception {
        MyWorkActivity myWork = logIn(MyWorkActivity.class);
        stack.add(myWork);
        tapDrawerEntry(myWork, R.string.CreateWO_Btn_CreateWO);
        // Each wizard step is opened in turn; pick taps the row that has a text view with exactly
        // the given text.
        pick(open(SimpleListActivityWithDataSource.class), "Service request");
        // one team (tl) is taken at once; two work zones (cml) are offered
        pick(open(OnlineListWithModelActivity.class), "West Plaza");
        // the zone's one customer, its primary contact and location are taken at once
        pick(open(AssetListActivity.class), "Rooftop Unit");
        pick(open(OnlineListWithModelActivity.class), "Replace filter");
        EditLongTextActivity description = open(EditLongTextActivity.class);
        ((android.widget.EditText) description.findViewById(1)).setText("Filter clogged, unit noisy");
        // The continue step is a Button found by its title, not a list row.
        button(description, R.string.Cmn_Btn_Continue);
        pick(open(SimpleListActivityWithDataSource.class), description.getString(R.string.Enum_PteType_Appointment));
        // The date and time step is confirmed with the value it offers.
        button(open(EditDateTimeActivity.class), R.string.Cmn_Btn_Continue);
        NewWoReviewActivity review = open(NewWoReviewActivity.class);
        // rows gives each text view's text as its own entry, so the contact name and phone are
        // matched as whole values.
        assertTrue(rows(review).contains("Gary Globex"));
        assertTrue(rows(review).contains("555-0200"));

        // the contact name row re-opens the contact step; a new contact needs a name
        pick(review, "Gary Globex");
        ContactPersonListActivity contacts = open(ContactPersonListActivity.class);
        clickMenu(contacts, R.string.CreateWO_Btn_AddContact);
        ContactActivity contact = open(ContactActivity.class);
        ((DefaultEditFieldLayout) contact.findViewById(R.id.createwo_contact_address)).setValue("555-0199");
        // Saving a contact that has only a phone number opens a dialog and keeps the typed number
        // in its field.
        tap(contact, R.id.createwo_contact_save_btn);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals("555-0199", ((DefaultEditFieldLayout) contact.findViewById(R.id.createwo_contact_address)).getValue());
        ShadowDialog.getLatestDialog().dismiss();
        Thread.sleep(600); // the user reads the message; a second tap within 500 ms counts as a double tap
        ((DefaultEditFieldLayout) contact.findViewById(R.id.createwo_contact_name)).setValue("Greta Globex");
        // With a name added the save goes through, and a new review screen is started showing the
        // changed contact.
        tap(contact, R.id.createwo_contact_save_btn);
        review = open(NewWoReviewActivity.class);
        assertTrue(rows(review).contains("Greta Globex"));

        // the assignment row re-opens its step
        pick(review, review.getString(R.string.Enum_AssigneeType_AutoAssign));
        pick(open(SimpleListActivityWithDataSource.class), review.getString(R.string.Enum_AssigneeType_AssignToMe));
        review = open(NewWoReviewActivity.class);
        // Saving from the review's menu starts the details screen of the new work order.
        clickMenu(review, R.string.Cmn_Btn_Save);
        WODetailsActivity details = open(WODetailsActivity.class);
        // The newest "w" row is the last one in the store's list, the one the save just added.
        Row created = server.store().rows("w").get(server.store().rows("w").size() - 1);
        // These are the values the new store row must hold after the steps above; its first kid
        // carries its own "xa".
        assertEquals("4", created.get("t"));
        assertEquals("Greta Globex", created.get("cn"));
        assertEquals("101", created.get("xe"));
        assertEquals("612", created.kids.get(0).get("xa"));
        // The details screen has loaded once its title equals the stored number "n".
        waitUntil("details", () -> created.get("n").contentEquals(details.getTitle()));

        // back in My Work the new work order is listed under New
        details.finish();
        pick(myWork, myWork.getString(R.string.Enum_MyWorkCategory_New));
        // The new number must be among the rows of the New category.
        pick(open(DefaultWOListActivity.class), created.get("n"));
    }

    /**
     * Searches with no filter and with a one-letter filter, expecting a message each time, then
     * with two filled fields lists the matching work orders and opens one.
     */
    @Test
    public void findsWorkOrderByCustomerAndRequestor() throws Exception {
        MyWorkActivity myWork = logIn(MyWorkActivity.class);
        stack.add(myWork);
        tapDrawerEntry(myWork, R.string.OnlineWoList_Btn_FindWO);
        OnlineListWithModelFiltersActivity filters = open(OnlineListWithModelFiltersActivity.class);
        // Fields are collected in view-tree order under the filter container; the test uses the
        // second and the third.
        List<android.widget.EditText> fields = editTexts(filters.findViewById(R.id.base_online_list_search_filter_container));
        clickMenu(filters, R.string.Filter_Btn_Search);
        // Each refused search leaves the filters screen open, so the same fields can be filled
        // again.
        assertMessage(R.string.Filter_Validation_NoFiltersSpecified);
        fields.get(1).setText("G");
        clickMenu(filters, R.string.Filter_Btn_Search);
        // A single character is refused, and the typed character stays in its field.
        assertMessage(R.string.Filter_Validation_InputAtLestTwoChars);
        assertEquals("G", fields.get(1).getText().toString());

        fields.get(1).setText("globex");
        fields.get(2).setText("Gary");
        clickMenu(filters, R.string.Filter_Btn_Search);
        OnlineListWithModelActivity found = open(OnlineListWithModelActivity.class);
        pick(found, "WO-1012");
        // Besides the picked row, three other work orders must be listed, and WO-1001 must not.
        assertTrue(rows(found).containsAll(List.of("WO-1005", "WO-1007", "WO-1009")));
        assertFalse(rows(found).contains("WO-1001"));
        details("WO-1012");
    }

    /**
     * Adds dated work orders to the store, then checks each team view: unassigned work with
     * due-date and priority filters, providers' work, workload per technician with a scope and a
     * count filter, and counts by status.
     */
    @Test
    public void showsTeamWorkByScopeAndFilters() throws Exception {
        // One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
        long day = 24 * 3600 * 1000L;
        // WO-1012 is made due three days ahead and WO-1014 below is due two days back, both
        // relative to now, so of the two only WO-1014 can pass the Overdue filter later on.
        server.store().find("w", "1012").set("dd", date(System.currentTimeMillis() + 3 * day));
        server.store().add("w", Store.parse("<w id=\"1014\" cid=\"1\" n=\"WO-1014\" p=\"2\" t=\"1\" d=\"Gate stuck\" l=\"West Plaza\" dd=\""
                + date(System.currentTimeMillis() - 2 * day) + "\" cd=\"2026-12-01T08:00:00\" lid=\"402\" cs=\"Globex Retail\" xu=\"1\" s=\"6\" sd=\"\""
                + " xa=\"1\" xe=\"0\" e=\"\" ep=\"0\" i=\"0.00\" ip=\"\" bb=\"0\" nte=\"200.00\" w=\"0\" csi=\"\" cn=\"Gary Globex\" cp=\"555-0200\" cpf=\"1\" xp=\"22\" rf=\"0\" ach=\"0\" sr=\"\" pn=\"\" z=\"10002\"/>"));
        // WO-1015 copies WO-1014's row with a new id and number and other "xe", "e" and "ep"
        // values, and is the row expected under providers' work.
        server.store().add("w", server.store().find("w", "1014").copy().set("id", 1015).set("n", "WO-1015").set("xe", 201).set("e", "CoolAir Inc.").set("ep", 2));
        MyWorkActivity myWork = logIn(MyWorkActivity.class);
        stack.add(myWork);
        tapDrawerEntry(myWork, R.string.Home_CellTitle_MyTeamWork);
        TeamWorkActivity teamWork = open(TeamWorkActivity.class);

        // unassigned, narrowed to overdue high-priority work; a row opens the work order
        pick(teamWork, teamWork.getString(R.string.OnlineWoList_CellTitle_UnassignedWOs));
        OnlineListWithModelActivity unassigned = open(OnlineListWithModelActivity.class);
        pick(unassigned, "WO-1012");
        details("WO-1012");
        // Finishes the details screen and hands its result to the unassigned list.
        backTo(unassigned);
        clickMenu(unassigned, R.string.Filter_Btn_SetFilter);
        OnlineListWithModelFiltersActivity filters = open(OnlineListWithModelFiltersActivity.class);
        // Filter rows are reached by their label text; the tap lands on the nearest ancestor with
        // a click listener.
        label(filters, R.string.Filter_Title_DueDate);
        DateFilterActivity due = open(DateFilterActivity.class);
        // The filter type opens a pick-list dialog, from which choose takes the Overdue entry.
        tap(due, R.id.date_filter_type);
        choose(due.getString(R.string.Enum_DateFilterType_Overdue));
        tap(due, R.id.date_filter_save_btn);
        // Saving finishes the date filter; unwindTo waits for that and hands its result to the
        // filters screen.
        unwindTo(filters);
        label(filters, R.string.Filter_Title_Priority);
        pick(open(StaticDataFilterActivity.class), "High");
        unwindTo(filters);
        // A search that is accepted finishes the filters screen, which brings the list back with
        // the filters applied.
        clickMenu(filters, R.string.Filter_Btn_Search);
        unwindTo(unassigned);
        // Polls until WO-1012 has dropped out of the list.
        waitUntil("filtered", () -> !rows(unassigned).contains("WO-1012"));
        pick(unassigned, "WO-1014");
        details("WO-1014");
        // With the stack at My Work, team work, list, details, the details and then the list are
        // finished and handed back, leaving team work on top.
        backTo(teamWork);

        pick(teamWork, teamWork.getString(R.string.OnlineWoList_CellTitle_ProvidersWork));
        pick(open(OnlineListWithModelActivity.class), "WO-1015");
        details("WO-1015");
        backTo(teamWork);

        // workload per technician, for one team and more than one work order; a negative count is warned
        pick(teamWork, teamWork.getString(R.string.OnlineWoList_CellTitle_Workload));
        OnlineListWithModelActivity workload = open(OnlineListWithModelActivity.class);
        waitUntil("workload", () -> rows(workload).contains("Sam Smith"));
        // Change scope opens a dialog of scope kinds; choosing Team then asks for the team in a
        // list.
        clickMenu(workload, R.string.OnlineWoList_Btn_ChangeScope);
        choose(workload.getString(R.string.Enum_ScopeKind_Team));
        pick(open(ScopeSelectionListActivity.class), "Team North");
        unwindTo(workload);
        // The team scope drops one technician from the list and shows another.
        waitUntil("team scope", () -> !rows(workload).contains("Sam Smith") && rows(workload).contains("Mary Manager"));
        clickMenu(workload, R.string.Filter_Btn_SetFilter);
        filters = open(OnlineListWithModelFiltersActivity.class);
        label(filters, R.string.Filter_Title_WoCount);
        CountFilterActivity count = open(CountFilterActivity.class);
        ((DefaultEditFieldLayout) count.findViewById(R.id.count_filter_count)).setValue("-1");
        tap(count, R.id.count_filter_save_btn);
        unwindTo(filters);
        clickMenu(filters, R.string.Filter_Btn_Search);
        assertMessage(R.string.Filter_Validation_InputNonNegativeCount);
        assertTrue(texts(filters.getWindow().getDecorView()).toString().contains("-1"));
        label(filters, R.string.Filter_Title_WoCount);
        count = open(CountFilterActivity.class);
        // The interval dialog sets Greater, so with a count of 1 only technicians with more than
        // one work order remain.
        tap(count, R.id.count_filter_interval);
        choose(count.getString(R.string.Filter_Value_Greater));
        ((DefaultEditFieldLayout) count.findViewById(R.id.count_filter_count)).setValue("1");
        tap(count, R.id.count_filter_save_btn);
        unwindTo(filters);
        clickMenu(filters, R.string.Filter_Btn_Search);
        unwindTo(workload);
        waitUntil("count filter", () -> !rows(workload).contains("Mary Manager"));
        // A technician's row opens the list of that technician's work orders.
        pick(workload, "Tom Tech");
        pick(open(OnlineListWithModelActivity.class), "WO-1004");
        details("WO-1004");
        backTo(teamWork);

        // counts by status for the chosen team; New lists only its members' work
        pick(teamWork, teamWork.getString(R.string.OnlineWoList_CellTitle_WOsByStatus));
        OnlineWOStatusActivity byStatus = open(OnlineWOStatusActivity.class);
        // The New count opens the list of new work orders for the chosen team.
        pick(byStatus, byStatus.getString(R.string.Enum_OwlRequestKind_New));
        OnlineListWithModelActivity fresh = open(OnlineListWithModelActivity.class);
        pick(fresh, "WO-1007");
        assertFalse(rows(fresh).contains("WO-1011"));
        details("WO-1007");

        // the On hold list shows why each work order is held
        backTo(byStatus);
        pick(byStatus, byStatus.getString(R.string.Enum_OwlRequestKind_OnHold));
        OnlineListWithModelActivity onHold = open(OnlineListWithModelActivity.class);
        waitUntil("hold reason", () -> rows(onHold).contains("Waiting for parts"));
    }

    /** Waits for the next screen the app opens, handing results back as the system does, and keeps it on the stack. */
    private <T extends Activity> T open(Class<T> type) {
        // Each poll first hands back a finished top screen, never the bottom one, then checks
        // whether a new screen has been started; peeking leaves the start intent queued for next.
        waitUntil(type.getSimpleName(), () -> {
            Activity top = stack.get(stack.size() - 1);
            if (stack.size() > 1 && top.isFinishing()) {
                handBack(top);
            }
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        T activity = next(type);
        // Pushing the new screen keeps the stack top equal to the screen that will finish next.
        stack.add(activity);
        return activity;
    }

    /** Taps the list row showing this text, once the list has loaded it. */
    private static void pick(Activity activity, String text) {
        ListView list = (ListView) activity.findViewById(R.id.base_list);
        int[] position = {-1};
        // The one-element array lets the lambda store the position it found, so the list is not
        // scanned again after the wait.
        waitUntil("row " + text, () -> (position[0] = find(list, text)) >= 0);
        pace();
        // Always an item click on the list, never a click on a part of the row.
        shadowOf(list).performItemClick(position[0]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int find(ListView list, String text) {
        Adapter adapter = list.getAdapter();
        // A list with no adapter yet counts as no match, so the wait keeps polling.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Matches only if one of the row's text views holds exactly this text.
            if (texts(adapter.getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    private static List<String> rows(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.base_list);
        List<String> texts = new ArrayList<>();
        // Collects every row's texts in order, one entry per text view.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Text views are leaves, so each text is added once; containers add their children's texts
        // in order.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** Taps the button with this title. */
    private static void button(Activity activity, int titleResId) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText returns views whose text contains the title, ignoring case, so other
        // labels may be found too; the first Button among them is clicked.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(titleResId), View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button) {
                view.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("No button " + activity.getString(titleResId));
    }

    /** The work order's details screen opens with its number as title. */
    private void details(String number) {
        WODetailsActivity details = open(WODetailsActivity.class);
        // The title is compared in full, so a number that is only a prefix of the title does not
        // pass.
        waitUntil(number, () -> number.contentEquals(details.getTitle()));
    }

    /** Finishes the screens above this one, as the back key does. */
    private void backTo(Activity target) {
        // Each turn finishes the top screen and unwinds to the one just below it, so exactly one
        // entry leaves the stack per turn until the target is on top.
        while (stack.get(stack.size() - 1) != target) {
            stack.get(stack.size() - 1).finish();
            unwindTo(stack.get(stack.size() - 2));
        }
    }

    /** Waits until the screens above this one have finished, handing their results back. */
    private void unwindTo(Activity target) {
        // Hands back at most one finished screen per poll, and only the top one, so several
        // finished screens leave one after another.
        waitUntil("back to " + target.getClass().getSimpleName(), () -> {
            Activity top = stack.get(stack.size() - 1);
            if (top != target && top.isFinishing()) {
                handBack(top);
            }
            return stack.get(stack.size() - 1) == target;
        });
        // Runs what the target posted while resuming.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The finished top screen's result goes to the screen below, which then resumes, as on a device. */
    private void handBack(Activity top) {
        // The top is removed first so that the new top is the caller that receives the result.
        stack.remove(top);
        Activity caller = stack.get(stack.size() - 1);
        // Same order as on a device: pause, then the result, then resume.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(caller);
        shadowOf(caller).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(caller);
    }

    /** Taps the filter row with this label. */
    private static void label(Activity activity, int labelResId) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(labelResId), View.FIND_VIEWS_WITH_TEXT);
        // Starts at the first view showing the label and climbs its parents until one has a click
        // listener, which is then clicked.
        for (View view = found.get(0); view != null; view = (View) view.getParent()) {
            if (view.hasOnClickListeners()) {
                view.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("No filter row " + activity.getString(labelResId));
    }

    /** Chooses the item of the open pick-list dialog. */
    private static void choose(String item) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<CharSequence> items = new ArrayList<>();
        // The items are copied as Strings so that contains and indexOf compare them with the given
        // String by equals.
        for (CharSequence text : shadowOf(dialog).getItems()) {
            items.add(text.toString());
        }
        assertTrue(item + " in " + items, items.contains(item));
        // The copy keeps the dialog's order, so its index is the dialog item's index.
        shadowOf(dialog).clickOnItem(items.indexOf(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's message dialog shows this text; the user closes it and waits before tapping again. */
    private static void assertMessage(int messageResId) throws InterruptedException {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The message only has to contain the string, so a longer message embedding it also
        // passes.
        assertTrue(shadowOf(dialog).getMessage().toString().contains(RuntimeEnvironment.getApplication().getString(messageResId)));
        dialog.dismiss();
        // Pauses as in the contact step, so the next tap is not counted as a double tap.
        Thread.sleep(600);
    }

    private static String date(long millis) {
        // Formats local time with no zone in the same pattern as the other date attributes of the
        // parsed row; the US locale keeps the digits ASCII.
        return new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US).format(new java.util.Date(millis));
    }

    private static List<android.widget.EditText> editTexts(View view) {
        List<android.widget.EditText> found = new ArrayList<>();
        // Collects edit texts depth first in tree order, which fixes the indexes the search test
        // uses.
        if (view instanceof android.widget.EditText) {
            found.add((android.widget.EditText) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(editTexts(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }
}
