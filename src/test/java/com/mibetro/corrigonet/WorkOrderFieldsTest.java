/*
 * Drives the work-order screens end to end in Robolectric and checks each edit against the
 * server's store. Every test opens a work order through openWo, which also records the pending
 * list in woList so that reopen can open the same order again later. Screen steps use the list and
 * dialog helpers at the bottom. Each helper idles the main looper after acting so that posted UI
 * work runs before the next step. Server checks poll the store with waitForServer, taking the
 * store's lock for each read.
 */
package com.mibetro.corrigonet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mibetro.common.ui.activities.edit.EditLongTextActivity;
import com.mibetro.common.ui.activities.lists.OnlineListWithModelActivity;
import com.mibetro.common.ui.controls.CheckableDefaultFieldLayout;
import com.mibetro.common.ui.controls.EditText;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.corrigonet.ui.customfields.CustomFieldActivity;
import com.mibetro.corrigonet.ui.mywork.AllPendingWoListActivity;
import com.mibetro.corrigonet.ui.mywork.MyWorkActivity;
import com.mibetro.corrigonet.ui.newwo.AssetListActivity;
import com.mibetro.corrigonet.ui.wo.SelectWOItemToEditListActivity;
import com.mibetro.corrigonet.ui.wo.WOAddNoteActivity;
import com.mibetro.corrigonet.ui.wo.WOAppointmentActivity;
import com.mibetro.corrigonet.ui.wo.WODescriptionActivity;
import com.mibetro.corrigonet.ui.wo.WODetailsActivity;
import com.mibetro.corrigonet.ui.wo.WOItemsActivity;
import com.mibetro.corrigonet.ui.wo.WONTEActivity;
import com.mibetro.corrigonet.ui.wo.WONotesActivity;
import com.mibetro.corrigonet.ui.wo.WOPONumberActivity;
import com.mibetro.corrigonet.ui.wo.punch.WOPunchActivity;
import com.mibetro.corrigonet.ui.wo.punch.WOPunchesActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import stubs.Store.Row;

/** The work-order fields edited from the details screen. */
public class WorkOrderFieldsTest extends JobTestBase {
    /**
     * Set by openWo and read by reopen, so reopen works only in a test that has already called
     * openWo.
     */
    private AllPendingWoListActivity woList;

    /**
     * Saving an empty note must be refused first; the note is then saved, then the completion
     * note, and both must be listed after the order is opened again.
     */
    @Test
    public void addsNotesAndEditsTheCompletionNote() {
        WODetailsActivity details = openWo("WO-1004");
        tapRow(details, R.string.Wo_CellTitle_Notes);
        WONotesActivity notes = loaded(next(WONotesActivity.class));
        clickMenu(notes, R.string.WoNote_Btn_AddNote);
        WOAddNoteActivity add = loaded(next(WOAddNoteActivity.class));
        tap(add, R.id.wo_add_note_btn);
        assertRefused(add, "Note is required");
        type(add, R.id.wo_add_note_field, "Gauge reads 12 psi");
        tap(add, R.id.wo_add_note_btn);
        // Passes once any child of WO 1004 tagged "n" has attribute "n" equal to the typed note.
        waitForServer("the note", "1004", "n", "n", "Gauge reads 12 psi");

        tapRow(details, R.string.Wo_CellTitle_CompletionNote);
        EditLongTextActivity completion = loaded(next(EditLongTextActivity.class));
        typeFirst(completion, "Valve replaced, pressure steady");
        tapButton(completion, R.string.Cmn_Btn_Save);
        waitForServer("the completion note", "1004", "n", "n", "Valve replaced, pressure steady");

        // Reopening loads the order fresh, so the notes list reflects what the server now holds
        // rather than the screen's earlier state.
        tapRow(reopen(details), R.string.Wo_CellTitle_Notes);
        WONotesActivity again = loaded(next(WONotesActivity.class));
        assertTrue(listText(again).contains("Gauge reads 12 psi"));
        assertTrue(listText(again).contains("Valve replaced, monitoring pressure."));
    }

    /**
     * Adds an item through the asset and task pickers, edits an existing item's description and
     * disposition, then changes the new item's asset.
     */
    @Test
    public void addsAndEditsLineItems() {
        WODetailsActivity details = openWo("WO-1004");
        tapRow(details, R.string.Wo_CellTitle_WorkDescription);
        WOItemsActivity items = loaded(next(WOItemsActivity.class));
        clickMenu(items, R.string.WoItem_Btn_AddWoItem);
        tapRow(loaded(next(AssetListActivity.class)), "HVAC Unit 1");
        tapRow(loaded(next(OnlineListWithModelActivity.class)), "Inspect");
        EditLongTextActivity description = loaded(next(EditLongTextActivity.class));
        typeFirst(description, "Check the burner");
        tapButton(description, R.string.Cmn_Btn_Save);
        waitForServer("the new item", "1004", "i", "c", "Check the burner");

        // The row view is built by the adapter rather than taken from the screen, so clicks on its
        // children reach whatever listeners the adapter attached; the same view is reused for both
        // clicks.
        View row = rowView(items, "Boiler 2");
        row.findViewById(R.id.wo_item_description).performClick();
        WODescriptionActivity edit = loaded(next(WODescriptionActivity.class));
        type(edit, R.id.wo_description_field, "Gasket leaking");
        tap(edit, R.id.wo_description_save_btn);
        waitForServer("the description", "1004", "i", "c", "Gasket leaking");
        row.findViewById(R.id.wo_item_disposition).performClick();
        pick("Fixed");
        // Picking "Fixed" is expected to store the disposition as "2" in the item's "xd".
        waitForServer("the disposition", "1004", "i", "xd", "2");

        tapRow(details, R.string.Wo_CellTitle_WorkDescription);
        WOItemsActivity both = loaded(next(WOItemsActivity.class));
        assertTrue(listText(both).contains("Check the burner"));
        clickMenu(both, R.string.WoItem_Btn_EditWoItemAsset);
        tapRow(loaded(next(SelectWOItemToEditListActivity.class)), "HVAC Unit 1");
        tapRow(loaded(next(AssetListActivity.class)), "Lobby Lights");
        tapRow(loaded(next(OnlineListWithModelActivity.class)), "Repair");
        EditLongTextActivity same = loaded(next(EditLongTextActivity.class));
        // The description is saved unchanged; only the asset change is checked on the server.
        tapButton(same, R.string.Cmn_Btn_Save);
        waitForServer("the changed asset", "1004", "i", "a", "Lobby Lights");
    }

    /**
     * Checks the appointment (a past start date is refused), the PO number, which starts as
     * PO-5521, and the NTE, where 1500 is refused and 750 is accepted.
     */
    @Test
    public void updatesAppointmentPoNumberAndNte() {
        WODetailsActivity details = openWo("WO-1003");
        tapRow(details, R.string.Wo_CellTitle_Appointment);
        WOAppointmentActivity appointment = loaded(next(WOAppointmentActivity.class));
        tap(appointment, R.id.wo_appointment_type);
        pick(appointment.getString(R.string.Enum_PteType_Appointment));
        Calendar day = Calendar.getInstance();
        // Two days back is in the past and so triggers the future-date refusal; for example, on
        // the 10th this picks the 8th.
        day.add(Calendar.DAY_OF_MONTH, -2);
        setDate(appointment, R.id.wo_appointment_date, day);
        tap(appointment, R.id.wo_appointment_save_btn);
        assertRefused(appointment, appointment.getString(R.string.Wo_Validation_StartDateShouldBeInFuture));
        // After the refusal the date field must still show the rejected day, so the dialog does
        // not reset the input.
        assertTrue(text(appointment.findViewById(R.id.wo_appointment_date)).contains(appointment.getString(DateTools.formatDate(day.getTimeInMillis()))));
        // Adding five to minus two gives three days ahead; on the 10th this picks the 13th.
        day.add(Calendar.DAY_OF_MONTH, 5);
        setDate(appointment, R.id.wo_appointment_date, day);
        tap(appointment, R.id.wo_appointment_save_btn);
        waitForServer("the appointment type", "1003", null, "xa", "2");
        // The stored start date "sd" must begin with that day in yyyy-MM-dd form. Locale.US keeps
        // the digits and separators fixed whatever the device locale is.
        assertTrue(wo("1003").get("sd").startsWith(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime())));

        tapRow(details, R.string.Wo_CellTitle_PONumber);
        WOPONumberActivity po = loaded(next(WOPONumberActivity.class));
        assertEquals("PO-5521", text(po.findViewById(R.id.wo_po_number_field)).trim());
        type(po, R.id.wo_po_number_field, "PO-7788");
        tap(po, R.id.wo_po_number_save_btn);
        waitForServer("the PO number", "1003", null, "ip", "PO-7788");

        tapRow(details, R.string.Wo_CellTitle_NTE);
        WONTEActivity nte = loaded(next(WONTEActivity.class));
        type(nte, R.id.wo_nte_field, "1500");
        tap(nte, R.id.wo_nte_save_btn);
        // 1500 is above the limit shown in the refusal, so the message must name that limit and
        // the field must keep the typed value.
        assertRefused(nte, "$1,000.00");
        assertEquals("1500", text(nte.findViewById(R.id.wo_nte_field)).trim());
        type(nte, R.id.wo_nte_field, "750");
        tap(nte, R.id.wo_nte_save_btn);
        // The server holds the accepted NTE with two decimals, so "750" is stored as "750.00".
        waitForServer("the NTE", "1003", null, "nte", "750.00");

        WODetailsActivity shown = reopen(details);
        assertTrue(rowText(shown, R.string.Wo_CellTitle_PONumber).contains("PO-7788"));
        assertTrue(rowText(shown, R.string.Wo_CellTitle_NTE).contains("750"));
        assertTrue(rowText(shown, R.string.Wo_CellTitle_StartDate).contains(shown.getString(DateTools.formatDate(day.getTimeInMillis()))));
    }

    /**
     * Meter reading and Condition are edited as existing rows; every other field is added through
     * the menu. The store is expected to hold each value as text under the "cf" child's "v".
     */
    @Test
    public void fillsInCustomFieldsOfEveryType() {
        WODetailsActivity details = openWo("WO-1004");
        tapRow(details, "Meter reading");
        CustomFieldActivity field = loaded(next(CustomFieldActivity.class));
        type(field, R.id.custom_field_input, "57");
        tap(field, R.id.custom_field_button_save);
        waitForServer("the integer", "1004", "cf", "v", "57");
        tapRow(details, "Condition");
        field = loaded(next(CustomFieldActivity.class));
        checkRadio(field, "Poor");
        tap(field, R.id.custom_field_button_save);
        waitForServer("the pick list value", "1004", "cf", "v", "Poor");

        // Each pair is a field name and the text typed into its input; the server must hold
        // exactly that text.
        String[][] typed = {{"Technician remark", "Bring a ladder"}, {"Temperature", "21.5"}, {"Quoted price", "120.50"}, {"Site phone", "555-0142"}};
        for (String[] value : typed) {
            field = addCustomField(details, value[0]);
            type(field, R.id.custom_field_input, value[1]);
            tap(field, R.id.custom_field_button_save);
            waitForServer(value[0], "1004", "cf", "v", value[1]);
        }
        field = addCustomField(details, "Reviewed");
        checkRadio(field, field.getString(R.string.Cmn_Value_Yes));
        tap(field, R.id.custom_field_button_save);
        // Choosing Yes is stored as "1", not as the label.
        waitForServer("the yes/no value", "1004", "cf", "v", "1");
        field = addCustomField(details, "Next inspection");
        Calendar day = Calendar.getInstance();
        day.set(2027, Calendar.MARCH, 5);
        setDate(field, R.id.custom_field_input, day);
        tap(field, R.id.custom_field_button_save);
        // The picked day is expected as month/day/year without leading zeros.
        waitForServer("the date", "1004", "cf", "v", "3/5/2027");
        field = addCustomField(details, "Arrival time");
        tap(field, R.id.custom_field_input);
        // Tapping a time field opens a TimePickerDialog. 14:30 must come back as "2:30 PM" in
        // 12-hour form.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(14, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's callback write the time into the field before Save reads it.
        shadowOf(Looper.getMainLooper()).idle();
        tap(field, R.id.custom_field_button_save);
        waitForServer("the time", "1004", "cf", "v", "2:30 PM");

        WODetailsActivity shown = reopen(details);
        assertTrue(rowText(shown, "Meter reading").contains("57"));
        assertTrue(rowText(shown, "Site phone").contains("555-0142"));
    }

    @Test
    public void worksThroughThePunchList() {
        // Sets WO 1002's status to "1" before the details screen loads it, under the same lock
        // that waitForServer holds while reading the store.
        synchronized (server.store()) {
            wo("1002").set("s", "1");
        }
        WODetailsActivity details = openWo("WO-1002");
        tapRow(details, R.string.Wo_CellTitle_Punches);
        WOPunchesActivity punches = loaded(next(WOPunchesActivity.class));
        ((CheckableDefaultFieldLayout) rowView(punches, "Fit new filter")).getCheckView().performClick();
        waitForServer("the done punch", "1002", "p", "d", "1");
        rowView(punches, "Power off unit").performClick();
        WOPunchActivity punch = loaded(next(WOPunchActivity.class));
        tap(punch, R.id.wo_punch_exception);
        pick("No access");
        tap(punch, R.id.wo_punch_save_btn);
        waitForServer("the exception", "1002", "p", "s", "No access");

        // The punches screen is opened again from details so that both check states are read from
        // reloaded data.
        tapRow(details, R.string.Wo_CellTitle_Punches);
        WOPunchesActivity again = loaded(next(WOPunchesActivity.class));
        assertTrue(((CheckableDefaultFieldLayout) rowView(again, "Fit new filter")).getCheckView().isChecked());
        assertFalse(((CheckableDefaultFieldLayout) rowView(again, "Power off unit")).getCheckView().isChecked());
    }

    /**
     * Logs in, opens the All Pending category, and taps the first row whose text contains the
     * number; each screen waits for its data before the next tap.
     */
    private WODetailsActivity openWo(String number) {
        MyWorkActivity myWork = logIn(MyWorkActivity.class);
        tapRow(loaded(myWork), myWork.getString(R.string.Enum_MyWorkCategory_AllPending));
        woList = loaded(next(AllPendingWoListActivity.class));
        tapRow(woList, number);
        return loaded(next(WODetailsActivity.class));
    }

    /** Goes back to the list and opens the same work order again. */
    private WODetailsActivity reopen(WODetailsActivity details) {
        // Finishing details returns to woList, whose row for the same number is tapped again to
        // build a new details screen.
        details.finish();
        tapRow(woList, details.getWorkOrder().getNumber());
        return loaded(next(WODetailsActivity.class));
    }

    /**
     * Opens the add-custom-field menu, then picks the named field from the dialog that the menu
     * shows.
     */
    private CustomFieldActivity addCustomField(WODetailsActivity details, String name) {
        clickMenu(details, R.string.Cmn_Btn_AddCustomField);
        // Idles so the choice dialog is showing before its items are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Meter reading already shows as a row on details, so the menu must not offer it again.
        assertFalse(choices().contains("Meter reading"));
        pick(name);
        return loaded(next(CustomFieldActivity.class));
    }

    /**
     * Blocks until the activity's data source reports it is loaded, then idles so the UI updates
     * posted by the load have run before rows are read.
     */
    private static <T extends ActivityWithDataSource<?, ?>> T loaded(T activity) {
        waitUntil(activity.getClass().getSimpleName() + " data", () -> activity.getDataSource().isLoaded());
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Row wo(String id) {
        return server.store().find("w", id);
    }

    /** Waits until the stand-in's WO (or one of its children with this tag) has the value. */
    private void waitForServer(String what, String woId, String tag, String attribute, String value) {
        waitUntil(what + " on the server", () -> {
            // The whole read runs under the store's lock, so no other holder of that lock can
            // change the kids list while the loop walks it.
            synchronized (server.store()) {
                Row wo = wo(woId);
                if (tag == null) {
                    return value.equals(wo.get(attribute));
                }
                for (Row kid : wo.kids) {
                    if (kid.tag.equals(tag) && value.equals(kid.get(attribute))) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** The save was refused with the app's own message and the screen stays open. */
    private static void assertRefused(Activity activity, String message) {
        // Idling first lets the refusal dialog show before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains(message));
        // The dialog is dismissed with its positive button so that the next step sees the screen
        // without it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        // The app ignores a second tap on the same button within half a second.
        try {
            // 600 ms clears the half-second window with 100 ms to spare.
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads the items of the most recent alert dialog; this needs a list-style dialog to be
     * showing.
     */
    private static List<String> choices() {
        List<String> choices = new ArrayList<>();
        for (CharSequence item : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()) {
            choices.add(item.toString());
        }
        return choices;
    }

    /**
     * Matches the item text exactly, so a label that differs only by whitespace or case fails with
     * "No choice".
     */
    private static void pick(String item) {
        shadowOf(Looper.getMainLooper()).idle();
        int index = choices().indexOf(item);
        assertTrue("No choice " + item, index >= 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Tapping the field opens a DatePickerDialog. The month passes through zero-based as Calendar
     * gives it, which is the same base updateDate expects.
     */
    private static void setDate(Activity activity, int fieldId, Calendar day) {
        tap(activity, fieldId);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Picks the first RadioButton in tree order whose trimmed text equals the label; setChecked
     * changes the state without a click.
     */
    private static void checkRadio(Activity activity, String label) {
        for (View view : views(activity.getWindow().getDecorView())) {
            if (view instanceof RadioButton && label.equals(text(view).trim())) {
                ((CompoundButton) view).setChecked(true);
                return;
            }
        }
        fail("No choice " + label);
    }

    /**
     * Only the app's own EditText class counts, and the first one in tree order is used; a screen
     * whose text field is of another class fails here.
     */
    private static void typeFirst(Activity activity, String value) {
        for (View view : views(activity.getWindow().getDecorView())) {
            if (view instanceof EditText) {
                ((EditText) view).setText(value);
                return;
            }
        }
        fail("No text field on " + activity.getClass().getSimpleName());
    }

    /**
     * Buttons are matched by their visible title after trim, because text appends a trailing
     * space.
     */
    private static void tapButton(Activity activity, int titleResId) {
        for (View view : views(activity.getWindow().getDecorView())) {
            if (view instanceof Button && activity.getString(titleResId).equals(text(view).trim())) {
                view.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("No button " + activity.getString(titleResId));
    }

    /**
     * Pre-order walk: the root comes first, then each child's subtree in child order; a view that
     * is not a ViewGroup yields just itself.
     */
    private static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        all.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                all.addAll(views(((ViewGroup) root).getChildAt(i)));
            }
        }
        return all;
    }

    private static void tapRow(Activity activity, int labelResId) {
        tapRow(activity, activity.getString(labelResId));
    }

    /** Taps the first list row showing this text. */
    private static void tapRow(Activity activity, String start) {
        // Every list screen is expected to use the base_list ListView id.
        ListView list = (ListView) activity.findViewById(R.id.base_list);
        // Waits until a row containing the text exists, so the click is not made against a list
        // that is still loading.
        int position = position(activity, start);
        pace();
        shadowOf(list).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns a new view from the adapter for the matching position; changing it does not change
     * the row drawn on screen.
     */
    private static View rowView(Activity activity, String start) {
        ListView list = (ListView) activity.findViewById(R.id.base_list);
        return list.getAdapter().getView(position(activity, start), null, list);
    }

    private static String rowText(Activity activity, int labelResId) {
        return text(rowView(activity, activity.getString(labelResId)));
    }

    private static String rowText(Activity activity, String start) {
        return text(rowView(activity, start));
    }

    /**
     * The one-element array lets the lambda hand back the index. Rows are tried from the top and
     * the first whose text contains the string wins, so "WO-100" would also match a row for
     * WO-1004.
     */
    private static int position(Activity activity, String start) {
        ListView list = (ListView) activity.findViewById(R.id.base_list);
        int[] found = {-1};
        waitUntil("row " + start + " on " + activity.getClass().getSimpleName(), () -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (text(list.getAdapter().getView(i, null, list)).contains(start)) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Joins every row's text with a newline, including rows scrolled out of view, because each
     * view is built by the adapter.
     */
    private static String listText(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.base_list);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(text(list.getAdapter().getView(i, null, list))).append('\n');
        }
        return out.toString();
    }

    /**
     * Joins the text of every visible TextView in pre-order, with a space after each. For example,
     * two visible views "A" and "B" give "A B ", so callers trim or use contains. Hidden views are
     * skipped even when they hold text.
     */
    private static String text(View view) {
        StringBuilder out = new StringBuilder();
        for (View each : views(view)) {
            if (each instanceof TextView && each.getVisibility() == View.VISIBLE) {
                out.append(((TextView) each).getText()).append(' ');
            }
        }
        return out.toString();
    }
}
