/*
 * Pairs a localized label with an action run against the activity when the button is pressed, and
 * offers ready-made buttons that either do nothing or finish the activity. PersistentAlertDialog
 * dismisses the dialog before calling onClick, so a button's action always runs after the dialog
 * is closed.
 */
package com.mibetro.common.ui.dialogs;

import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.core.MibetroActivity;
import com.mibetro.corrigonet.R;

import java.io.Serializable;

public class DialogButton<ActivityT extends MibetroActivity> implements Serializable {

    public static interface OnDialogButtonClickListener<ActivityT extends MibetroActivity> {
        void onClick(ActivityT activity);
    }

    /**
     * The empty action is enough because the dialog is dismissed by the caller before onClick;
     * PersistentAlertDialog also treats any button of this class as making the dialog cancellable.
     */
    public static class DismissButton extends DialogButton<MibetroActivity> {
        public DismissButton(int label) {
            super(label, new OnDialogButtonClickListener<MibetroActivity>() {
                @Override
                public void onClick(MibetroActivity activity) {
                    // empty
                }
            });
        }
    }

    /**
     * Closes the current activity after the dialog is dismissed; a dialog whose only buttons are
     * of this kind is not cancellable, since isCancellable only looks for DismissButton.
     */
    public static class FinishButton extends DialogButton<MibetroActivity> {
        public FinishButton(int label) {
            super(label, new OnDialogButtonClickListener<MibetroActivity>() {
                @Override
                public void onClick(MibetroActivity activity) {
                    activity.finish();
                }
            });
        }
    }

    public static final int OK_LABEL = R.string.Cmn_Value_Ok;
    public static final int CANCEL_LABEL = R.string.Cmn_Value_Cancel;
    public static final int YES_LABEL = R.string.Cmn_Value_Yes;
    public static final int NO_LABEL = R.string.Cmn_Value_No;
    public static final int PROCEED_LABEL = R.string.Cmn_DlgBtn_Proceed;
    public static final int DISMISS_LABEL = R.string.Cmn_DlgBtn_Dismiss;

    /**
     * Shared instances typed for MibetroActivity; they fit a list of DialogButton<? super
     * ActivityT> for any ActivityT here because MibetroActivity is the bound of every such type.
     */
    public static final DialogButton<MibetroActivity> FINISH_OK = new FinishButton(OK_LABEL);
    public static final DialogButton<MibetroActivity> FINISH_CANCEL = new FinishButton(CANCEL_LABEL);
    public static final DialogButton<MibetroActivity> FINISH_NO = new FinishButton(NO_LABEL);

    public static final DialogButton<MibetroActivity> DISMISS_OK = new DismissButton(OK_LABEL);
    public static final DialogButton<MibetroActivity> DISMISS_CANCEL = new DismissButton(CANCEL_LABEL);
    public static final DialogButton<MibetroActivity> DISMISS_NO = new DismissButton(NO_LABEL);
    public static final DialogButton<MibetroActivity> DISMISS_DISMISS = new DismissButton(DISMISS_LABEL);

    private final LS _label;

    private final OnDialogButtonClickListener<ActivityT> _clickListener;

    public DialogButton(LS label, OnDialogButtonClickListener<ActivityT> onClickListener) {
        _label = label;
        _clickListener = onClickListener;
    }

    public DialogButton(int labelResId, OnDialogButtonClickListener<ActivityT> onClickListener) {
        this(LS.fromResId(labelResId), onClickListener);
    }

    public LS getLabel() {
        return _label;
    }

    public void onClick(ActivityT activity) {
        _clickListener.onClick(activity);
    }
}
