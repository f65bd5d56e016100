/*
 * A confirmation dialog raised partway through a chain of completion checks. It keeps the full
 * check array, the index of the check that raised it, and the action manager that runs the chain.
 * Pressing Yes asks the manager to carry on from the next check, and pressing No just dismisses
 * the dialog. All three fields are written to a parcel and read back, so the dialog can be rebuilt
 * with the same position in the chain.
 */
package com.mibetro.corrigonet.ui.wo.actions.actions;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.dialogs.DialogButton;
import com.mibetro.common.ui.dialogs.PersistentAlertDialog;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.ui.wo.WorkOrderActivity;

import java.util.List;

public class CheckDialog<ActivityT extends BaseActivity & WorkOrderActivity> extends PersistentAlertDialog<ActivityT> {
    private final int _checkIndex;
    private final CompleteActionCheck[] _checks;
    private final ActionManager<ActivityT> _actionManager;

    /**
     * Reads the base state first, then the index, the checks and the manager, in the same order
     * writeToParcel writes them. Changing one order without the other breaks restoring.
     */
    public CheckDialog(ParcelReader in) {
        super(in);
        _checkIndex = in.readInt();
        _checks = (CompleteActionCheck[]) in.readSerializable();
        _actionManager = (ActionManager<ActivityT>) in.readMibetroParcelable();
    }

    public CheckDialog(ActionManager<ActivityT> actionManager, LS message, CompleteActionCheck[] checks, int checkIndex) {
        super(message);
        _checks = checks;
        _checkIndex = checkIndex;
        _actionManager = actionManager;
    }

    protected void createDialogButtons(List<DialogButton<? super ActivityT>> dialogButtons) {
        dialogButtons.add(new DialogButton<ActivityT>(R.string.Cmn_Value_Yes, new DialogButton.OnDialogButtonClickListener<ActivityT>() {
            public void onClick(ActivityT activity) {
                // Resumes after the check that raised this dialog. For example, index 1 continues
                // at check 2, using the activity the click came from.
                _actionManager.runCompleteActionChecks(activity, _checks, (_checkIndex + 1));
            }
        }));
        dialogButtons.add(DialogButton.DISMISS_NO);
    }

    public void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);
        dest.writeInt(_checkIndex);
        dest.writeSerializable(_checks);
        dest.writeMibetroParcelable(_actionManager);
    }
}
