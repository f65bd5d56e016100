/*
 * Time-of-day picker built on TimeDialog: it opens at the hour and minute of the initial value in
 * 12-hour mode and hands the chosen time to onSaveDateTime, so the base class's stopping check,
 * dismissal and listener call all apply.
 */
package com.mibetro.common.ui.dialogs;

import android.app.AlertDialog;
import android.widget.TimePicker;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.MibetroActivity;
import com.mibetro.common.utils.tools.DateTools;

import java.util.Calendar;

public class PersistentTimeDialog<ActivityT extends MibetroActivity> extends PersistentDateTimeDialog<ActivityT> {

	PersistentTimeDialog(ParcelReader parcelReader) {
		super(parcelReader);
	}

	PersistentTimeDialog(LS title, long initDate, boolean isRequired, PersistentDateTimeDialog.DateSetListener<ActivityT> callback) {
		super(title, initDate, isRequired, callback);
	}
	
	@Override
	protected AlertDialog createDateTimeDialog(final ActivityT activity) {
		// Example: an initial value at 14:05 local time opens the picker at hour 14, minute 5;
		// Calendar uses the default time zone.
		final Calendar initCal = Calendar.getInstance();
        initCal.setTimeInMillis(getInitDateTime());

        TimeDialog dlg = new TimeDialog(
                activity.getWrappedActivity(),
                new TimeDialog.OnTimeSetListenerImpl() {
					public void onTimeSetImpl(TimePicker view, int hourOfDay, int minute) {
				    		// Starts from the current moment, so the date, seconds and
				    		// milliseconds come from now and only hour and minute come from the
				    		// picker before the value is passed through
				    		// DateTools.getTimeInsideDateWithoutSeconds.
				    		Calendar c = Calendar.getInstance();
				    		c.set(Calendar.HOUR_OF_DAY, hourOfDay);
				    		c.set(Calendar.MINUTE, minute);
				    		
				    		onSaveDateTime(DateTools.getTimeInsideDateWithoutSeconds(c.getTimeInMillis()));
					}
                },
                initCal.get(Calendar.HOUR_OF_DAY), 
                initCal.get(Calendar.MINUTE),
                false);

        // Adds Cancel and, unless required, Clear; their wrappers cast this TimeDialog to
        // StoppableDialog, which it implements.
        createDialogButtons(activity, dlg);

        dlg.setCancelable(true);

        return dlg;
    }

}
