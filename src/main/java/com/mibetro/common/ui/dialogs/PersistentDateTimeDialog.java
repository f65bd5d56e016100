/*
 * Base for persistent date and time pickers: it holds the initial value, a serializable result
 * listener and a required flag, and restores them from a parcel in the order they are written. A
 * subclass builds the picker in createDateTimeDialog, adds Cancel and, unless required, Clear
 * buttons through createDialogButtons, and reports a chosen value through onSaveDateTime.
 * createDialogInstance must run before onSaveDateTime, because it stores the activity and dialog
 * that the result is delivered with. Every button path goes through getDialogButtonClickListener,
 * which drops clicks on a stopping dialog and dismisses the persistent dialog before the wrapped
 * action runs.
 */
package com.mibetro.common.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.mibetro.common.CurrentTimeProvider;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.MibetroActivity;
import com.mibetro.corrigonet.R;

import java.io.Serializable;

public abstract class PersistentDateTimeDialog<ActivityT extends MibetroActivity> extends AbstractPersistentDialog<ActivityT> {

    private final long _initDateTime;
    private final DateSetListener<ActivityT> _dateSetListener;
    private final boolean _isRequired;
    
    private ActivityT _activity;
    private AlertDialog _dialog;

    PersistentDateTimeDialog(LS title, long initDateTime, boolean isRequired, DateSetListener<ActivityT> dateSetListener) {
        super(title);
        // Zero means no value, so the picker opens at the current local time instead; any other
        // value is kept exactly as given.
        _initDateTime = (initDateTime == 0) ? CurrentTimeProvider.currentLocalTime() : initDateTime;
        _dateSetListener = dateSetListener;
        _isRequired = isRequired;
    }

    /**
     * Same as the four-argument form with isRequired false, so the Clear button is offered.
     */
    PersistentDateTimeDialog(LS title, long initDateTime, DateSetListener<ActivityT> dateSetListener) {
        this(title, initDateTime, false, dateSetListener);
    }

    /**
     * Reads the fields after the superclass state in the order writeToParcel writes them: long,
     * listener, boolean; changing one side without the other misreads the parcel.
     */
    PersistentDateTimeDialog(ParcelReader parcelReader) {
        super(parcelReader);
        _initDateTime = parcelReader.readLong();
        _dateSetListener = (DateSetListener<ActivityT>)parcelReader.readSerializable();
        _isRequired = parcelReader.readBool();
    }

    public interface DateSetListener<ActivityT extends MibetroActivity> extends Serializable {
        void onDateSet(ActivityT activity, long dateTimeMills);
    }
    
    protected abstract AlertDialog createDateTimeDialog(ActivityT activity);
    
    public static <ActivityT extends MibetroActivity>PersistentDateTimeDialog<ActivityT> createDateDialog(
            long initDate,
            boolean isRequired,
            DateSetListener<ActivityT> dateSetListener) {
        return new PersistentDateDialog<ActivityT>(LS.fromResId(R.string.Cmn_DlgTitle_SetDate), initDate, isRequired, dateSetListener);
    }

    public static <ActivityT extends MibetroActivity>PersistentDateTimeDialog<ActivityT> createTimeDialog(
            long initTime,
            boolean isRequired,
            DateSetListener<ActivityT> dateSetListener) {
        return new PersistentTimeDialog<ActivityT>(LS.fromResId(R.string.Cmn_DlgTitle_SetTime), initTime, isRequired, dateSetListener);
    }

    /**
     * The dialog handed to the wrapper must implement StoppableDialog or the cast throws
     * ClassCastException; dismissal always comes before the wrapped action.
     */
    protected DialogInterface.OnClickListener getDialogButtonClickListener(final DialogInterface.OnClickListener clickListener) {
        return new DialogInterface.OnClickListener() {
        	
        	@Override
            public void onClick(DialogInterface dialog, int which) {
        		final StoppableDialog sd = (StoppableDialog)dialog;
        		// clicks delivered while the dialog is being stopped are ignored
        		if (sd.isStopping()) {
        			return;
        		}
        		dismissPersistentDialog(dialog);
            	clickListener.onClick(dialog, which); 
            }
        };
    }
    
    @Override
    protected AlertDialog createDialogInstance(final ActivityT activity) {
        _activity = activity;

        _dialog = createDateTimeDialog(activity);

        return _dialog;
    }

    protected final long getInitDateTime() {
        return _initDateTime;
    }

    /**
     * Runs the same wrapper as a positive button click, so a value set while the dialog is
     * stopping is dropped; otherwise the dialog is dismissed and the listener gets the value along
     * with the activity stored by createDialogInstance.
     */
    protected final void onSaveDateTime(final long date) {
        if (_activity == null || _dialog == null) {
            throw new IllegalStateException("createDialogInstance() haven't been called yet");
        }
        
        getDialogButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                _dateSetListener.onDateSet(_activity, date);
            }
        }).onClick (_dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * The Cancel action is empty, so that button only dismisses through the wrapper; Clear reports
     * 0 to the listener, the same value the constructor treats as no value.
     */
    protected final void createDialogButtons(final ActivityT activity, AlertDialog dialog) {
        Context wa = activity.getWrappedActivity();

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, wa.getString(R.string.Cmn_Value_Cancel),
        		getDialogButtonClickListener(new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            }
		        }));

        if (!_isRequired) {
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, wa.getString(R.string.Cmn_Btn_Clear),
            		getDialogButtonClickListener(new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                	_dateSetListener.onDateSet(activity, 0);
		                }
            }));
        }
        
    }

	/**
	 * Must mirror the read order of the parcel constructor.
	 */
	@Override
	public void writeToParcel(final ParcelWriter parcelWriter) {
		super.writeToParcel(parcelWriter);
		
		parcelWriter.writeLong(_initDateTime);
		parcelWriter.writeSerializable(_dateSetListener);
		parcelWriter.writeBool(_isRequired);
		
	}
}
