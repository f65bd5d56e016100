/*
 * A date picker dialog that records when it has been stopped, plus a base listener that hands
 * subclasses the date read back from the picker view rather than the callback arguments.
 */
package com.mibetro.common.ui.dialogs;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

public class DateDialog extends DatePickerDialog implements StoppableDialog {
    private boolean _isStopping = false;

    public DateDialog(Context context, OnDateSetListener callBack,
                      int year, int monthOfYear, int dayOfMonth) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
    }

    @Override
    protected void onStop() {
        // Set before super.onStop and never cleared, so isStopping stays true for the rest of this
        // instance's life.
        _isStopping = true;
        super.onStop();
    }

    @Override
    public boolean isStopping() {
        return _isStopping;
    }

    public abstract static class OnDateSetListenerImpl implements OnDateSetListener {
        public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            view.clearFocus(); // commit pending picker input, then read the values from the view
            onDateSetImpl(view, view.getYear(), view.getMonth(), view.getDayOfMonth());
        }

        public abstract void onDateSetImpl(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }
}
