/*
 * Time picker dialog that records when it has been stopped, so wrapped click handlers can ignore
 * late clicks, plus a listener base that reads the final time from the picker widget.
 */
package com.mibetro.common.ui.dialogs;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

public class TimeDialog extends TimePickerDialog implements StoppableDialog {

    public TimeDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
        super(context, callBack, hourOfDay, minute, is24HourView);
    }

    private boolean _isStopping = false;
    
    @Override
    protected void onStop() {
    	// Set before super.onStop() so handlers that run while the dialog stops already see it;
    	// nothing here resets it.
    	_isStopping = true;
    	super.onStop();
    }
    
    public boolean isStopping() {
    	return _isStopping;
    }
    
	public static abstract class OnTimeSetListenerImpl implements OnTimeSetListener {
		
		/**
		 * The hour and minute arguments are ignored in favour of the widget's current values.
		 */
		public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// commit any pending manual edit before reading the picker's values
			view.clearFocus();
			onTimeSetImpl(view, view.getCurrentHour(), view.getCurrentMinute());
		};
		
		public abstract void onTimeSetImpl(TimePicker view, int hourOfDay, int minute);
		
	}

}
