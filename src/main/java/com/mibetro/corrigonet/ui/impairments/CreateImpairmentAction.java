/*
 * Impairment action for creating an impairment: it sends a CreateImpairmentMessage, opens
 * ImpairmentNotificationsActivity only when the impairment has notifications, and after saving
 * returns a GoBackAction for the caller to run.
 */
package com.mibetro.corrigonet.ui.impairments;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.ParcelableActivityAction;
import com.mibetro.corrigonet.R;

public class CreateImpairmentAction extends AbstractImpairmentAction {

    public CreateImpairmentAction() {
    }

    /**
     * Nothing to read, matching the inherited writeToParcel, which writes nothing.
     */
    public CreateImpairmentAction(ParcelReader in) {
        super(in);
    }

    @Override
    public int getNotificationsScreenTitleId() {
        return R.string.Impairment_ScrTitle_CreateImpairment;
    }

    @Override
    public boolean isNotificationsScreenRequired() {
        // With false, an impairment that has no notifications is saved straight away, skipping the
        // confirmation screen.
        return false;
    }

    @Override
    public AbstractUpdateImpairmentMessage getUpdateMessage(ImpairmentDetails impairment) {
        return new CreateImpairmentMessage(impairment);
    }

    @Override
    public ParcelableActivityAction<BaseActivity> getImpairmentAfterAction() {
        return new BaseActivity.GoBackAction();
    }

    @Override
    public Class<? extends ImpairmentNotificationsActivity> getNotificationsScreenClass() {
        return ImpairmentNotificationsActivity.class;
    }
}
