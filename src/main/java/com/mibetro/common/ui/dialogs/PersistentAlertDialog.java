/*
 * Builds an AlertDialog from a title, a message and up to three buttons that subclasses supply
 * through createDialogButtons. createDialogInstance pads the message, collects the buttons,
 * decides cancellability from them and binds each to a dialog slot; every click dismisses through
 * dismissPersistentDialog before running the button's action. The static factories return two
 * small subclasses with a single OK button that either only closes the dialog or also finishes the
 * activity. The message is parcelled after the base fields.
 */
package com.mibetro.common.ui.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.MibetroActivity;
import com.mibetro.corrigonet.R;

import java.util.ArrayList;
import java.util.List;

public abstract class PersistentAlertDialog<ActivityT extends MibetroActivity> extends AbstractPersistentDialog<ActivityT> {

    private LS _message;

    protected PersistentAlertDialog(ParcelReader in) {
        super(in);
        _message = (LS) in.readSerializable();
    }

    protected PersistentAlertDialog(LS title, LS message) {
        super(title);
        _message = message;
    }

    protected PersistentAlertDialog(LS message) {
        this(null, message);
    }

    protected PersistentAlertDialog(int titleResId, LS message) {
        super(titleResId);
        _message = message;
    }

    protected PersistentAlertDialog(int titleResId, int messageResId) {
        this(titleResId, LS.fromResId(messageResId));
    }

    protected PersistentAlertDialog(int messageResId) {
        this(LS.fromResId(messageResId));
    }

    public final LS getMessage() {
        return _message;
    }

    /**
     * Cancellable when there are no buttons, since a default dismiss OK is then shown, or when any
     * button is a DismissButton; a list holding only other buttons, such as FINISH_OK, makes the
     * dialog non-cancellable.
     */
    protected boolean isCancellable(List<DialogButton<? super ActivityT>> buttons) {
        if (buttons == null || buttons.size() == 0) {
            return true;
        } else {
            for (DialogButton<? super ActivityT> button : buttons) {
                if (button instanceof DialogButton.DismissButton) {
                    return true;
                }
            }
            return false;
        }
    }

    protected abstract void createDialogButtons(List<DialogButton<? super ActivityT>> dialogButtons);

    protected AlertDialog createDialogInstance(final ActivityT activity) {
        AlertDialog dialog = new AlertDialog.Builder(activity.getWrappedActivity()).create();
        String message = null;
        if (_message != null) {
            message = activity.getString(_message);
            // Each pass adds two spaces on both sides until the text is at least 25 characters;
            // for example "Saved" grows 5, 9, 13, 17, 21, 25 and stops, and an empty message ends
            // at 28. The message is passed as a format argument, so any percent sign in it is left
            // as is.
            while (message.length() < 25) {
                message = String.format("  %s  ", message);
            }
        }
        dialog.setMessage(message);

        List<DialogButton<? super ActivityT>> buttons = new ArrayList<DialogButton<? super ActivityT>>();
        createDialogButtons(buttons);
        // The list must be filled before this, since cancellability depends on its contents.
        dialog.setCancelable(isCancellable(buttons));
        setDialogButtons(activity, dialog, buttons);

        return dialog;
    }

    private void setDialogButtons(final ActivityT activity, AlertDialog dialog,
                                  List<DialogButton<? super ActivityT>> buttons) {
        // Slots are filled in the order positive, neutral, negative: one button goes to positive,
        // a second adds neutral, a third adds negative; with no buttons a neutral OK using
        // DISMISS_OK is shown so the dialog can still be closed.
        if (buttons.size() > 3) {
            throw new IllegalArgumentException("Too many buttons to be displayed in dialog.");
        } else if (buttons.size() == 0) {
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getString(R.string.Cmn_Value_Ok),
                    getDialogButtonClickListener(activity, DialogButton.DISMISS_OK));
        } else {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(buttons.get(0).getLabel()),
                    getDialogButtonClickListener(activity, buttons.get(0)));
            if (buttons.size() > 1) {
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getString(buttons.get(1).getLabel()),
                        getDialogButtonClickListener(activity, buttons.get(1)));
            }
            if (buttons.size() > 2) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(buttons.get(2).getLabel()),
                        getDialogButtonClickListener(activity, buttons.get(2)));
            }
        }
    }

    private DialogInterface.OnClickListener getDialogButtonClickListener(final ActivityT activity,
                                                                         final DialogButton<? super ActivityT> button) {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Dismissing first notifies the dismiss listener before the button action runs,
                // for instance before FinishButton finishes the activity.
                dismissPersistentDialog(dialog);
                button.onClick(activity);
            }
        };
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);
        dest.writeSerializable(_message);
    }

    public static PersistentAlertDialog<MibetroActivity> dismissDialog(LS message) {
        return dismissDialog(null, message);
    }

    public static PersistentAlertDialog<MibetroActivity> dismissDialog(LS title, LS message) {
        return new DismissDialog(title, message);
    }

    public static PersistentAlertDialog<MibetroActivity> finishDialog(LS message) {
        return finishDialog(null, message);
    }

    public static PersistentAlertDialog<MibetroActivity> finishDialog(LS title, LS message) {
        return new FinishDialog(title, message);
    }

    /**
     * Its OK button is a DismissButton, so this dialog is also cancellable.
     */
    static class DismissDialog extends PersistentAlertDialog<MibetroActivity> {
        private DismissDialog(ParcelReader in) {
            super(in);
        }

        private DismissDialog(LS title, LS message) {
            super(title, message);
        }

        @Override
        protected void createDialogButtons(List<DialogButton<? super MibetroActivity>> dialogButtons) {
            dialogButtons.add(DialogButton.DISMISS_OK);
        }
    }

    /**
     * FINISH_OK is not a DismissButton, so this dialog cannot be cancelled and closing it always
     * finishes the activity.
     */
    static class FinishDialog extends PersistentAlertDialog<MibetroActivity> {
        private FinishDialog(ParcelReader in) {
            super(in);
        }

        private FinishDialog(LS title, LS message) {
            super(title, message);
        }

        @Override
        protected void createDialogButtons(List<DialogButton<? super MibetroActivity>> dialogButtons) {
            dialogButtons.add(DialogButton.FINISH_OK);
        }
    }

}
