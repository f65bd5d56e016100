/*
 * Shows a date picker starting at the stored initial date-time and saves the picked day through
 * onSaveDateTime; buttons come from the parent class's createDialogButtons, and the dialog can be
 * cancelled.
 */
package com.mibetro.common.ui.dialogs;

import android.app.AlertDialog;
import android.widget.DatePicker;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.MibetroActivity;
import com.mibetro.common.utils.tools.DateTools;

import java.util.Calendar;

public class PersistentDateDialog<ActivityT extends MibetroActivity> extends PersistentDateTimeDialog<ActivityT> {

    PersistentDateDialog(ParcelReader in) {
        super(in);
    }

    PersistentDateDialog(LS title, long date, boolean isRequired, DateSetListener<ActivityT> listener) {
        super(title, date, isRequired, listener);
    }

    @Override
    protected AlertDialog createDateTimeDialog(ActivityT activity) {
        final Calendar initCal = Calendar.getInstance();
        // Calendar months are zero-based, as are DatePicker months, so values pass between them
        // unchanged; March arrives as 2.
        initCal.setTimeInMillis(getInitDateTime());
        DateDialog dateDialog = new DateDialog(activity.getWrappedActivity(), new DateDialog.OnDateSetListenerImpl() {
            public void onDateSetImpl(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Only year, month and day are set, so the time fields still hold the moment of
                // the pick, and the millis are passed through DateTools.getDatePart before saving.
                final Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, monthOfYear);
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                onSaveDateTime(DateTools.getDatePart(cal.getTimeInMillis()));
            }
        }, initCal.get(Calendar.YEAR), initCal.get(Calendar.MONTH), initCal.get(Calendar.DAY_OF_MONTH));
        createDialogButtons(activity, dateDialog);
        dateDialog.setCancelable(true);
        return dateDialog;
    }
}
