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
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.mibetro.common.ui.core.ActivityWithDataSource;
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

/** Jobs 29, 30 and 32: timecard, material orders and impairments, from the My Work drawer. */
public class TimecardOrdersImpairmentsTest extends JobTestBase {

    @Test
    public void keepsTheDailyTimecard() {
        MyWorkActivity myWork = logIn(MyWorkActivity.class);
        tapDrawerEntry(myWork, R.string.TimeCard_Btn_Timecard);
        TimecardListActivity day = loaded(next(TimecardListActivity.class));

        clickMenu(day, R.string.TimeCard_Btn_AddTime);
        TimecardRecordActivity record = loaded(next(TimecardRecordActivity.class));
        type(record, R.id.timecard_record_comment, "Safety meeting");
        tap(record, R.id.timecard_record_save_btn);
        assertRefused(record, record.getString(R.string.Cmn_Validation_InvalidDuration));
        assertEquals("Safety meeting", ((TextView) record.findViewById(R.id.timecard_record_comment)).getText().toString());
        setDuration(record, R.id.timecard_record_duration, 1, 30);
        tap(record, R.id.timecard_record_labor_code);
        pick("Travel");
        tap(record, R.id.timecard_record_save_btn);
        assertTrue(record.isFinishing());
        waitUntil("the time record on the server", () -> find("td", "c", "Safety meeting") != null);
        assertEquals("90", find("td", "c", "Safety meeting").get("l"));
        assertEquals("3", find("td", "c", "Safety meeting").get("xl"));
        backWithOk(day, record);

        clickMenu(day, R.string.TimeCard_Btn_AddWOTime);
        TimecardWOListActivity wos = loaded(next(TimecardWOListActivity.class));
        tapRow(wos, "WO-1003");
        TimecardWORecordActivity woRecord = loaded(next(TimecardWORecordActivity.class));
        setDuration(woRecord, R.id.timecard_record_duration, 0, 45);
        tap(woRecord, R.id.timecard_record_save_btn);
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
        backWithOk(wos, woRecord);
        backWithOk(day, wos);
        loaded(day);
        assertTrue(listText(day).contains("Safety meeting"));
        assertTrue(listText(day).contains("WO-1003"));
        assertTrue(listText(day).contains("Travel"));

        clickMenu(day, R.string.TimeCard_Btn_SelectDate);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(2026, Calendar.DECEMBER, 13);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("December 13", () -> listText(day).contains("WO-1004"));
        assertTrue(listText(day).contains("Inventory count"));
        assertFalse(listText(day).contains("Safety meeting"));
        tap(day, R.id.timecard_next_day);
        waitUntil("December 14", () -> !listText(day).contains("WO-1004"));
        tap(day, R.id.timecard_previous_day);
        waitUntil("December 13 again", () -> listText(day).contains("WO-1004"));

        tapRow(day, "Inventory count");
        TimecardRecordActivity old = loaded(next(TimecardRecordActivity.class));
        tap(old, R.id.timecard_record_save_btn);
        assertRefused(old, old.getString(R.string.Cmn_Validation_InvalidDuration));
    }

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
        waitUntil(activity.getClass().getSimpleName() + " data", () -> activity.getDataSource().isLoaded() && !activity.getDataSource().isInProgress());
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The called screen closed with OK: its caller gets the result and comes back to the front. */
    private static void backWithOk(Activity caller, Activity called) {
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(caller);
        shadowOf(caller).receiveResult(called.getIntent(), Activity.RESULT_OK, null);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(caller);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets hours and minutes in the duration dialog of this field. */
    private static void setDuration(Activity activity, int fieldId, int hours, int minutes) {
        tap(activity, fieldId);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> pickers = new ArrayList<>();
        for (View view : views(dialog.getWindow().getDecorView())) {
            if (view instanceof NumberPicker) {
                pickers.add((NumberPicker) view);
            }
        }
        pickers.get(0).setValue(hours);
        pickers.get(1).setValue(minutes);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The save was refused with the app's own message and the screen stays open. */
    private static void assertRefused(Activity activity, String message) {
        AlertDialog dialog = waitForDialog(message);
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
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.append(text(list.getAdapter().getView(i, null, list))).append('\n');
        }
        return out.toString();
    }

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
