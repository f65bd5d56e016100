/*
 * Walks three features reached from the My Work drawer: the daily timecard, material orders and
 * impairments. It goes through their lists, edit screens and dialogs, then checks what the screens
 * show and what the server's store holds. Views are found by searching the view tree. field
 * matches a form row by its label, tapButton a button by its text, and tapRow a list row by any
 * visible text. Activities are built one at a time, so back hands each closed screen's result to
 * its caller and resumes it. loaded waits for a screen's data before the test touches it. Store
 * lookups hold the store's lock while scanning.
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
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.mibetro.common.ui.activities.edit.EditDateTimeActivity;
import com.mibetro.common.ui.activities.edit.EditLongTextActivity;
import com.mibetro.common.ui.activities.lists.OnlineListWithModelActivity;
import com.mibetro.common.ui.activities.lists.OnlineListWithModelFiltersActivity;
import com.mibetro.common.ui.controls.BaseDefaultFieldLayout;
import com.mibetro.common.ui.controls.CheckableDefaultFieldLayout;
import com.mibetro.common.ui.controls.DefaultEditFieldLayout;
import com.mibetro.common.ui.controls.EditText;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.corrigonet.ui.impairments.CreateImpairmentActivity;
import com.mibetro.corrigonet.ui.impairments.ExtendImpairmentNotificationsActivity;
import com.mibetro.corrigonet.ui.impairments.ImpairmentDetailsActivity;
import com.mibetro.corrigonet.ui.impairments.ImpairmentNotificationsActivity;
import com.mibetro.corrigonet.ui.impairments.ImpairmentTypesListActivity;
import com.mibetro.corrigonet.ui.impairments.ImpairmentsListActivity;
import com.mibetro.corrigonet.ui.materialorders.MaterialOrderDetailsActivity;
import com.mibetro.corrigonet.ui.materialorders.ReceiveMaterialActivity;
import com.mibetro.corrigonet.ui.materialorders.StockLocationListActivity;
import com.mibetro.corrigonet.ui.mywork.MyWorkActivity;
import com.mibetro.corrigonet.ui.timecard.TimecardListActivity;
import com.mibetro.corrigonet.ui.timecard.TimecardRecordActivity;
import com.mibetro.corrigonet.ui.timecard.TimecardWOListActivity;
import com.mibetro.corrigonet.ui.timecard.TimecardWORecordActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubs.Store.Row;

/** Timecard, material orders and impairments, from the My Work drawer. */
public class TimecardOrdersImpairmentsTest extends JobTestBase {

    @Test
    public void keepsTheDailyTimecard() {
        fromDrawer(R.string.TimeCard_Btn_Timecard);
        TimecardListActivity day = loaded(next(TimecardListActivity.class));

        clickMenu(day, R.string.TimeCard_Btn_AddTime);
        TimecardRecordActivity record = loaded(next(TimecardRecordActivity.class));
        type(record, R.id.timecard_record_comment, "Safety meeting");
        tap(record, R.id.timecard_record_save_btn);
        // Saving without a duration is refused, and the comment typed so far stays in the form.
        assertRefused(record, record.getString(R.string.Cmn_Validation_InvalidDuration));
        assertEquals("Safety meeting", ((TextView) record.findViewById(R.id.timecard_record_comment)).getText().toString());
        // The two pickers are hours and minutes, so this is 1 h 30 min; the server row below
        // stores it as "90", the total in minutes.
        setDuration(record.findViewById(R.id.timecard_record_duration), 1, 30);
        tap(record, R.id.timecard_record_labor_code);
        // The labor-code field opens a choice dialog, and pick selects "Travel" by its label.
        pick("Travel");
        tap(record, R.id.timecard_record_save_btn);
        // A valid save closes the record screen right away, even though the upload to the server
        // is still pending.
        assertTrue(record.isFinishing());
        waitUntil("the time record on the server", () -> find("td", "c", "Safety meeting") != null);
        assertEquals("90", find("td", "c", "Safety meeting").get("l"));
        assertEquals("3", find("td", "c", "Safety meeting").get("xl"));
        back(day, record);

        clickMenu(day, R.string.TimeCard_Btn_AddWOTime);
        TimecardWOListActivity wos = loaded(next(TimecardWOListActivity.class));
        tapRow(wos, "WO-1003");
        TimecardWORecordActivity woRecord = loaded(next(TimecardWORecordActivity.class));
        setDuration(woRecord.findViewById(R.id.timecard_record_duration), 0, 45);
        tap(woRecord, R.id.timecard_record_save_btn);
        // Work-order time reaches the server as a child row of work order 1003, with tag "c", "q"
        // equal to "45" (the 0 h 45 min just set) and "tc" equal to "1".
        waitUntil("the WO time on the server", () -> {
            synchronized (server.store()) {
                for (Row cost : server.store().find("w", "1003").kids) {
                    if ("c".equals(cost.tag) && "45".equals(cost.get("q")) && "1".equals(cost.get("tc"))) {
                        return true;
                    }
                }
                return false;
            }
        });
        back(wos, woRecord);
        back(day, wos);
        // Returning resumes the day list, which reloads it, so the test waits for the new data.
        loaded(day);
        // The reload is asynchronous, so the test polls until the plain record, the work-order
        // record and the chosen labor code all appear.
        waitUntil("the day's new records", () -> listText(day).contains("Safety meeting") && listText(day).contains("WO-1003")
                && listText(day).contains("Travel"));

        clickMenu(day, R.string.TimeCard_Btn_SelectDate);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are zero-based, and DatePickerDialog uses the same numbering, so
        // Calendar.DECEMBER is passed unchanged.
        dialog.updateDate(2026, Calendar.DECEMBER, 13);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // On December 13 the server has records for WO-1004 and "Inventory count". The day just
        // edited is no longer shown.
        waitUntil("December 13", () -> listText(day).contains("WO-1004"));
        assertTrue(listText(day).contains("Inventory count"));
        assertFalse(listText(day).contains("Safety meeting"));
        tap(day, R.id.timecard_next_day);
        // December 14 has no WO-1004 record, and stepping back a day brings it back.
        waitUntil("December 14", () -> !listText(day).contains("WO-1004"));
        tap(day, R.id.timecard_previous_day);
        waitUntil("December 13 again", () -> listText(day).contains("WO-1004"));

        tapRow(day, "Inventory count");
        TimecardRecordActivity old = loaded(next(TimecardRecordActivity.class));
        tap(old, R.id.timecard_record_save_btn);
        // This existing record lacks a valid duration as stored, so saving it unchanged is refused
        // as well.
        assertRefused(old, old.getString(R.string.Cmn_Validation_InvalidDuration));
    }

    @Test
    public void receivesMaterialOrders() {
        fromDrawer(R.string.Home_CellTitle_MaterialOrders);
        // Orders come in the generic online list. SealRight's order is outside the default filter
        // and only appears after filtering on Van 7.
        OnlineListWithModelActivity<?, ?> orders = loaded(next(OnlineListWithModelActivity.class));
        assertFalse(listText(orders).contains("SealRight"));
        tapRow(orders, "FilterCo");
        MaterialOrderDetailsActivity order = loaded(next(MaterialOrderDetailsActivity.class));
        waitUntil("the shipped order", () -> listText(order).contains("Shipped"));

        tapRow(order, "Gasket");
        ReceiveMaterialActivity receive = loaded(next(ReceiveMaterialActivity.class));
        // The field is found by its label text, and getValueView gives the editable box inside it.
        EditText units = ((DefaultEditFieldLayout) field(receive, R.string.MaterialOrder_CellTitle_UnitsReceived)).getValueView();
        units.setText("5");
        tapButton(receive, R.string.Cmn_Btn_Save);
        // Receiving 5 units of an item ordered as 4 is refused with the limit in the message, and
        // the typed 5 stays in the box.
        assertRefused(receive, "cannot be greater than the ordered quantity (4)");
        assertEquals("5", units.getStringValue());
        units.setText("4");
        ((DefaultEditFieldLayout) field(receive, R.string.MaterialOrder_CellTitle_UnitPrice)).getValueView().setText("3.40");
        tapButton(receive, R.string.Cmn_Btn_Save);
        assertTrue(receive.isFinishing());
        // The gasket is item 8102 of order 8001. Once "r" is "1", the price must read "3.40"
        // exactly as typed.
        waitUntil("the received gasket on the server", () -> "1".equals(item("8001", "8102").get("r")));
        assertEquals("3.40", item("8001", "8102").get("p"));
        back(order, receive);

        tapRow(loaded(order), "Air filter");
        receive = loaded(next(ReceiveMaterialActivity.class));
        // Saving the air filter as loaded makes the app ask whether to mark the whole order
        // received, and OK confirms.
        tapButton(receive, R.string.Cmn_Btn_Save);
        waitForDialog(receive.getString(R.string.MaterialOrder_DlgMsg_MarkOrderReceived)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Because itemId is null, item returns order 8001 itself; its "xo" turns "4", and the air
        // filter's "_qr" becomes "10".
        waitUntil("the received order on the server", () -> "4".equals(item("8001", null).get("xo")));
        assertEquals("10", item("8001", "8101").get("_qr"));
        back(order, receive);
        // Returning reloads the order, whose status must then read "Received".
        waitUntil("the received order", () -> listText(loaded(order)).contains("Received"));

        clickMenu(orders, R.string.Filter_Btn_ChangeFilter);
        OnlineListWithModelFiltersActivity filters = loaded(next(OnlineListWithModelFiltersActivity.class));
        // The stock-location filter opens its own list; picking Van 7 closes it, and back passes
        // the choice to the filter screen.
        field(filters, R.string.Filter_Title_StockLocation).performClick();
        StockLocationListActivity locations = loaded(next(StockLocationListActivity.class));
        tapRow(locations, "Van 7");
        back(filters, locations);
        tapButton(filters, R.string.Filter_Btn_Search);
        back(orders, filters);
        // After searching, the orders list reloads with Van 7's orders, so SealRight appears and
        // FilterCo goes.
        waitUntil("the orders of Van 7", () -> listText(orders).contains("SealRight"));
        assertFalse(listText(orders).contains("FilterCo"));
    }

    @Test
    public void managesImpairments() {
        fromDrawer(R.string.Home_CellTitle_Impairments);
        ImpairmentsListActivity impairments = loaded(next(ImpairmentsListActivity.class));
        waitUntil("the impairments", () -> listText(impairments).contains("Main Campus"));
        clickMenu(impairments, R.string.Impairment_Btn_Add);
        CreateImpairmentActivity create = loaded(next(CreateImpairmentActivity.class));
        field(create, R.string.Impairment_CellTitle_WorkZone).performClick();
        OnlineListWithModelActivity<?, ?> zones = loaded(next(OnlineListWithModelActivity.class));
        tapRow(zones, "West Plaza");
        // Choosing a zone closes the list only after the choice is handled, so the test waits for
        // that before back.
        waitUntil("the chosen work zone", zones::isFinishing);
        back(create, zones);
        field(create, R.string.Cmn_CellTitle_Type).performClick();
        ImpairmentTypesListActivity types = loaded(next(ImpairmentTypesListActivity.class));
        tapRow(types, "Sprinkler shut off");
        back(create, types);
        field(create, R.string.Impairment_CellTitle_SystemsOffline).performClick();
        editText(create, "Sprinklers of the west wing");
        // The start is set to yesterday, so the first save must fail the future-start rule.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, -1);
        setStart(create, start);
        // The pickers are days, hours and minutes here, so this is an expected duration of 2 h, or
        // 120 minutes.
        setDuration(field(create, R.string.Impairment_CellTitle_ExpectedDuration), 0, 2, 0);
        tapButton(create, R.string.Cmn_Btn_Save);
        // One dialog lists every failed rule, so both the missing reason and the past start must
        // appear in its message.
        assertRefused(create, create.getString(R.string.Impairment_Title_Reason), create.getString(R.string.Wo_Validation_StartDateShouldBeInFuture));
        assertTrue(text(field(create, R.string.Impairment_CellTitle_SystemsOffline)).contains("Sprinklers of the west wing"));

        field(create, R.string.Impairment_Title_Reason).performClick();
        editText(create, "Valve replacement");
        // Moving on two days from yesterday gives tomorrow, which passes the future-start rule.
        start.add(Calendar.DAY_OF_MONTH, 2);
        setStart(create, start);
        tapButton(create, R.string.Cmn_Btn_Save);
        // A valid new impairment does not close the form but opens its notifications screen.
        ImpairmentNotificationsActivity notifications = loaded(next(ImpairmentNotificationsActivity.class));
        assertTrue(text(notifications.getWindow().getDecorView()).contains("Site manager"));
        tapButton(notifications, R.string.Cmn_Btn_Save);
        // Saving before every notification is checked off is refused.
        assertRefused(notifications, notifications.getString(R.string.Impairment_DlgMsg_ConfirmationRequired));
        confirmNotifications(notifications);
        back(create, notifications);
        back(impairments, create);
        tapRow(loaded(impairments), "West Plaza");
        ImpairmentDetailsActivity details = loaded(next(ImpairmentDetailsActivity.class));
        assertTrue(text(details.getWindow().getDecorView()).contains("Valve replacement"));
        assertTrue(text(details.getWindow().getDecorView()).contains("Sprinkler shut off"));

        clickMenu(details, R.string.Impairment_Btn_Extend);
        ExtendImpairmentNotificationsActivity extend = loaded(next(ExtendImpairmentNotificationsActivity.class));
        setDuration(field(extend, R.string.Impairment_CellTitle_ExtendBy), 0, 1, 30);
        confirmNotifications(extend);
        // Extending by 1 h 30 min adds 90 minutes to the expected 120, so the stored "l" becomes
        // "210".
        waitUntil("the extended impairment on the server", () -> "210".equals(impairment("West Plaza").get("l")));
        back(details, extend);
        clickMenu(loaded(details), R.string.Impairment_Btn_Restore);
        ImpairmentNotificationsActivity restore = loaded(next(ImpairmentNotificationsActivity.class));
        confirmNotifications(restore);
        back(details, restore);
        // Restoring the impairment also closes its details screen, and the server marks it with
        // status "R".
        assertTrue(details.isFinishing());
        assertEquals("R", impairment("West Plaza").get("s"));
        back(impairments, details);
        waitUntil("the list without the restored impairment", () -> !listText(impairments).contains("West Plaza"));
    }

    /** The stand-in's impairment of this work zone. */
    private Row impairment(String zone) {
        // Returns the first "im" row whose "a" equals the zone, or null, so callers can poll it
        // inside waitUntil.
        synchronized (server.store()) {
            for (Row row : server.store().rows("im")) {
                if (zone.equals(row.get("a"))) {
                    return row;
                }
            }
            return null;
        }
    }

    /** Types the text into the long-text editor the tapped field opened, and saves it. */
    private static void editText(Activity caller, String text) {
        // The tapped field opens a long-text editor as the next activity, and every EditText in it
        // gets the text before saving.
        EditLongTextActivity edit = loaded(next(EditLongTextActivity.class));
        for (View view : views(edit.getWindow().getDecorView())) {
            if (view instanceof EditText) {
                ((EditText) view).setText(text);
            }
        }
        tapButton(edit, R.string.Cmn_Btn_Save);
        back(caller, edit);
    }

    /**
     * Opens the start's date-time editor, sets its date through the date dialog, confirms with the
     * editor's button, and returns the result to the form.
     */
    private static void setStart(CreateImpairmentActivity create, Calendar day) {
        field(create, R.string.Impairment_CellTitle_StartDateTime).performClick();
        EditDateTimeActivity edit = loaded(next(EditDateTimeActivity.class));
        field(edit, R.string.Cmn_CellTitle_Date).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Both Calendar and DatePickerDialog count months from zero, so the fields pass across
        // without conversion.
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A required date has no Clear button: its only button is OK.
        for (View view : views(edit.getWindow().getDecorView())) {
            if (view instanceof Button) {
                view.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The editor finished when its button was tapped, so back can deliver the chosen start to
        // the form.
        back(create, edit);
    }

    /** Checks every phone notification as made, and saves. */
    private static void confirmNotifications(Activity activity) {
        // Every checkable row on the screen is checked, whichever notification it stands for.
        for (View view : views(activity.getWindow().getDecorView())) {
            if (view instanceof CheckableDefaultFieldLayout) {
                ((CheckableDefaultFieldLayout) view).getCheckView().setChecked(true);
            }
        }
        tapButton(activity, R.string.Cmn_Btn_Save);
        // Saving runs asynchronously, and the screen closes only once it succeeds.
        waitUntil("the saved impairment", activity::isFinishing);
    }

    /** Logs in and taps this entry of the My Work drawer, once My Work has filled it. */
    private void fromDrawer(int titleResId) {
        tapDrawerEntry(loaded(logIn(MyWorkActivity.class)), titleResId);
    }

    /** The stand-in's order, or one of its items. */
    private Row item(String orderId, String itemId) {
        // Returns the order's child row whose "id" equals itemId, or the order itself if none
        // matches; a null itemId always yields the order.
        synchronized (server.store()) {
            Row order = server.store().find("o", orderId);
            for (Row item : order.kids) {
                if (item.get("id").equals(itemId)) {
                    return item;
                }
            }
            return order;
        }
    }

    /**
     * Returns the first row of the table whose attribute equals the value, or null, so callers can
     * poll with waitUntil until it appears.
     */
    private Row find(String table, String attribute, String value) {
        synchronized (server.store()) {
            for (Row row : server.store().rows(table)) {
                if (value.equals(row.get(attribute))) {
                    return row;
                }
            }
            return null;
        }
    }

    private static <T extends ActivityWithDataSource<?, ?>> T loaded(T activity) {
        // Both flags are required: data present and no load running. That way a reload started on
        // resume is waited out too, and idle then lets the screen show the data.
        waitUntil(activity.getClass().getSimpleName() + " data", () -> activity.getDataSource().isLoaded() && !activity.getDataSource().isInProgress());
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The called screen closed: its caller gets the result and comes back to the front. */
    private static void back(Activity caller, Activity called) {
        // Pauses the caller, delivers the result, and resumes it, as the system does when a screen
        // on top closes. receiveResult finds the request code from the intent that started the
        // called screen.
        assertTrue(called.isFinishing());
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(caller);
        shadowOf(caller).receiveResult(called.getIntent(), shadowOf(called).getResultCode(), shadowOf(called).getResultIntent());
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(caller);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets the units (days,) hours and minutes in the duration dialog of this field. */
    private static void setDuration(View field, int... values) {
        // Pickers are collected in view-tree order and filled from the first. Two values set hours
        // and minutes, and three set days, hours and minutes; for example, (0, 2, 0) gives 2 h.
        field.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> pickers = new ArrayList<>();
        for (View view : views(dialog.getWindow().getDecorView())) {
            if (view instanceof NumberPicker) {
                pickers.add((NumberPicker) view);
            }
        }
        for (int i = 0; i < values.length; i++) {
            pickers.get(i).setValue(values[i]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The save was refused with the app's own message and the screen stays open. */
    private static void assertRefused(Activity activity, String... messages) {
        // Any showing alert dialog counts, and each expected text only has to be part of its
        // message.
        waitUntil("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (String message : messages) {
            assertTrue(shadowOf(dialog).getMessage().toString().contains(message));
        }
        // After OK closes the dialog, the screen must still be open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        // The app ignores a second tap on the same button within half a second.
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads the labels of the latest alert dialog's choices, fails with the full list if the item
     * is missing, and otherwise clicks it by its index.
     */
    private static void pick(String item) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> choices = new ArrayList<>();
        for (CharSequence choice : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()) {
            choices.add(choice.toString());
        }
        assertTrue("No choice " + item + " in " + choices, choices.contains(item));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choices.indexOf(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The form field with this label. */
    private static BaseDefaultFieldLayout field(Activity activity, int labelResId) {
        // Returns the first matching field in depth-first order. fail throws, so the null return
        // is only reached for the compiler.
        for (View view : views(activity.getWindow().getDecorView())) {
            if (view instanceof BaseDefaultFieldLayout && activity.getString(labelResId).contentEquals(((BaseDefaultFieldLayout) view).getLabelView().getText())) {
                return (BaseDefaultFieldLayout) view;
            }
        }
        fail("No field " + activity.getString(labelResId));
        return null;
    }

    private static void tapButton(Activity activity, int titleResId) {
        for (View view : views(activity.getWindow().getDecorView())) {
            // The button's text must equal the resource string exactly, and the first match in
            // tree order is tapped.
            if (view instanceof Button && activity.getString(titleResId).contentEquals(((Button) view).getText())) {
                view.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("No button " + activity.getString(titleResId));
    }

    /**
     * Lists the root and every view below it in depth-first pre-order.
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

    /** Taps the first list row showing this text. */
    private static void tapRow(Activity activity, String text) {
        // The rows arrive asynchronously, so the adapter is polled. Each row is built through
        // getView with no recycled view, and the first row containing the text is clicked.
        ListView list = (ListView) activity.findViewById(R.id.base_list);
        int[] found = {-1};
        waitUntil("row " + text + " on " + activity.getClass().getSimpleName(), () -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (text(list.getAdapter().getView(i, null, list)).contains(text)) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        shadowOf(list).performItemClick(found[0]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String listText(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.base_list);
        StringBuilder out = new StringBuilder();
        // Before the first load the adapter may be null, which yields an empty string, so contains
        // checks keep polling.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.append(text(list.getAdapter().getView(i, null, list))).append('\n');
        }
        return out.toString();
    }

    private static String text(View view) {
        StringBuilder out = new StringBuilder();
        for (View each : views(view)) {
            // Only TextViews that are themselves visible contribute, each followed by a space; a
            // parent's visibility is not checked.
            if (each instanceof TextView && each.getVisibility() == View.VISIBLE) {
                out.append(((TextView) each).getText()).append(' ');
            }
        }
        return out.toString();
    }
}
