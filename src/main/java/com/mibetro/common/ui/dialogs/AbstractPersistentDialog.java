/*
 * Holds a dialog's title and saved window state in a form that can be written to and read back
 * from a parcel, and builds a fresh AlertDialog from them through createDialog. createDialog asks
 * the subclass for the instance, sets the title and then reapplies any saved state. Subclasses
 * call dismissPersistentDialog from their button handlers so the registered listener learns the
 * dialog is gone.
 */
package com.mibetro.common.ui.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.MibetroActivity;

public abstract class AbstractPersistentDialog<ActivityT extends MibetroActivity> implements MibetroParcelable {

    public static interface OnDismissListener {
        void onDismiss(AbstractPersistentDialog dialog);
    }


    private LS _title;
    private Bundle _dialogState;
    /**
     * Not written to the parcel, so a dialog read back from one has no listener until
     * setOnDismissListener is called again.
     */
    private OnDismissListener _onDismissListener;

    public AbstractPersistentDialog(LS title) {
        _title = title;
    }

    public AbstractPersistentDialog(int titleResId) {
        _title = LS.fromResId(titleResId);
    }

    /**
     * Reads the title and then the state, the same order writeToParcel writes them; subclasses
     * read their own fields after this.
     */
    public AbstractPersistentDialog(ParcelReader in) {
        _title = (LS) in.readSerializable();
        _dialogState = in.readBundle();
    }

    public final LS getTitle() {
        return _title;
    }

    public AlertDialog createDialog(ActivityT activity) {
        AlertDialog dialog = createDialogInstance(activity);
        if (_title != null) {
            dialog.setTitle(activity.getString(_title));
        }
        if (_dialogState != null) {
            dialog.onRestoreInstanceState(_dialogState);
        }
        return dialog;
    }

    protected abstract AlertDialog createDialogInstance(ActivityT activity);

    protected void dismissPersistentDialog(DialogInterface dialog) {
        dialog.dismiss();
        // The listener is called without a null check, so setOnDismissListener must run before any
        // button is clicked.
        _onDismissListener.onDismiss(AbstractPersistentDialog.this);
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        _onDismissListener = onDismissListener;
    }

    public void setDialogState(Bundle dialogState) {
        _dialogState = dialogState;
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        dest.writeSerializable(_title);
        dest.writeBundle(_dialogState);
    }

}
