/*
 * Asks for confirmation with a confirm button that runs a parcelable activity action and a cancel
 * button that only closes the dialog. Labels default to OK and Cancel and can be replaced through
 * the chained setters or setYesNoStyle. They are parcelled as resource ids after the action, so a
 * restored dialog keeps them.
 */
package com.mibetro.common.ui.dialogs;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.MibetroActivity;
import com.mibetro.common.ui.core.ParcelableActivityAction;
import com.mibetro.corrigonet.R;

import java.util.List;

public class OkCancelDialog<ActivityT extends MibetroActivity> extends PersistentAlertDialog<ActivityT> {
    private ParcelableActivityAction<? super ActivityT> _activityAction;
    private int _okNameResId = R.string.Cmn_Value_Ok;
    private int _cancelNameResId = R.string.Cmn_Value_Cancel;

    public OkCancelDialog(int titleResId, int messageResId, ParcelableActivityAction<? super ActivityT> activityAction) {
        super(titleResId, messageResId);
        _activityAction = activityAction;
    }

    public OkCancelDialog(int messageResId, ParcelableActivityAction<? super ActivityT> activityAction) {
        super(messageResId);
        _activityAction = activityAction;
    }

    public OkCancelDialog(LS message, ParcelableActivityAction<? super ActivityT> activityAction) {
        super(message);
        _activityAction = activityAction;
    }

    /**
     * Zero is rejected because it is not a valid resource id; returning this lets calls chain
     * after the constructor.
     */
    public OkCancelDialog<ActivityT> setOkName(int okNameResId) {
        if (okNameResId == 0) {
            throw new IllegalArgumentException("okNameResId is 0");
        }
        _okNameResId = okNameResId;
        return this;
    }

    public OkCancelDialog<ActivityT> setCancelName(int cancelNameResId) {
        if (cancelNameResId == 0) {
            throw new IllegalArgumentException("cancelNameResId is 0");
        }
        _cancelNameResId = cancelNameResId;
        return this;
    }

    /**
     * Unlike the named setters this returns nothing, so it cannot sit in a chain.
     */
    public void setYesNoStyle() {
        _okNameResId = R.string.Cmn_Value_Yes;
        _cancelNameResId = R.string.Cmn_Value_No;
    }

    protected void createDialogButtons(List<DialogButton<? super ActivityT>> dialogButtons) {
        // Zero can still arrive through a parcel, so the confirm label falls back to the default
        // OK resource in that case.
        dialogButtons.add(new DialogButton<ActivityT>(
                _okNameResId == 0 ? R.string.Cmn_Value_Ok : _okNameResId,
                new DialogButton.OnDialogButtonClickListener<ActivityT>() {
                    public void onClick(ActivityT activity) {
                        _activityAction.onAction(activity);
                    }
                }));
        // Being a DismissButton, the cancel button makes isCancellable return true for this
        // dialog.
        dialogButtons.add(new DialogButton.DismissButton(_cancelNameResId));
    }

    /**
     * Reads the action and both label ids in exactly the order writeToParcel writes them, after
     * the base fields.
     */
    public OkCancelDialog(ParcelReader in) {
        super(in);
        _activityAction = (ParcelableActivityAction<? super ActivityT>) in.readMibetroParcelable();
        _okNameResId = in.readInt();
        _cancelNameResId = in.readInt();
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);
        dest.writeMibetroParcelable(_activityAction);
        dest.writeInt(_okNameResId);
        dest.writeInt(_cancelNameResId);
    }
}
