/*
 * Lets the user pick a duration in a duration picker view and reports it to a serializable
 * listener when OK is pressed. Each change the picker reports is copied into _duration, so
 * writeToParcel saves the user's edit and a dialog rebuilt from the parcel reopens at it. Fields
 * are restored in the order they are written.
 */
package com.mibetro.common.ui.dialogs;

import android.app.AlertDialog;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.controls.durationpicker.AbstractDurationPicker;
import com.mibetro.common.ui.core.MibetroActivity;
import com.mibetro.corrigonet.R;

import java.io.Serializable;
import java.util.List;

public class PersistentDurationDialog<ActivityT extends MibetroActivity> extends PersistentAlertDialog<ActivityT> {

    private OnDurationChangedListener _callBack;
    private int _duration;
    private int _maxDuration;
    private boolean _isUseDays;

    private AbstractDurationPicker _durationPicker;

    public PersistentDurationDialog(LS title, OnDurationChangedListener callBack, int duraton, int maxDuration, boolean isUseDays){
        // No message is passed; the picker view set in createDialogInstance fills the body.
        super(title, null);
        _callBack = callBack;
        _duration = duraton;
        _maxDuration = maxDuration;
        _isUseDays = isUseDays;
    }
    
    /**
     * Reads after the superclass state in the order writeToParcel uses: listener, duration,
     * maximum duration, days flag.
     */
    private PersistentDurationDialog(ParcelReader parcelReader){
        super(parcelReader);
        _callBack = (OnDurationChangedListener)parcelReader.readSerializable();
        _duration = parcelReader.readInt();
        _maxDuration = parcelReader.readInt();
        _isUseDays = parcelReader.readBool();
    }
    
    @Override
    public void writeToParcel(final ParcelWriter parcelWriter){
        super.writeToParcel(parcelWriter);
        parcelWriter.writeSerializable(_callBack);
        parcelWriter.writeInt(_duration);
        parcelWriter.writeInt(_maxDuration);
        parcelWriter.writeBool(_isUseDays);
    }
    
    public interface OnDurationChangedListener<ActivityT extends MibetroActivity> extends Serializable{
        void onDurationSet(final ActivityT activity, final int duration);
    } 
    
    @Override
    protected AlertDialog createDialogInstance(final ActivityT activity) {
        AlertDialog dlg = super.createDialogInstance(activity);

        _durationPicker = AbstractDurationPicker.getDurationPicker(activity.getWrappedActivity());
        // Copying each change into _duration means state saved while the dialog is open holds the
        // current choice rather than the starting one.
        _durationPicker.init(_duration, _maxDuration, _isUseDays, new AbstractDurationPicker.OnDurationChangedListener() {
            @Override
            public void onChange(final int duration) {
                _duration = duration;
            }
        });

        dlg.setView(_durationPicker);

        return dlg;
    }

    @Override
    protected void createDialogButtons(List<DialogButton<? super ActivityT>> dialogButtons) {
            
        dialogButtons.add(new DialogButton(R.string.Cmn_Value_Ok, new DialogButton.OnDialogButtonClickListener<ActivityT>() {

            public void onClick(ActivityT activity) {
                // With a null listener, OK does nothing in this handler.
                if (_callBack != null){
                   _callBack.onDurationSet(activity, _durationPicker.getDuration());
                }
            }
        }));

        // Added after OK, so the list holds OK first and then the shared cancel button.
        dialogButtons.add(DialogButton.DISMISS_CANCEL);

    }


}
