/*
 * Configures the extend flow. The notifications screen is always required and is
 * ExtendImpairmentNotificationsActivity, getImpairmentAfterAction returns null, and the update is
 * sent as an ExtendImpairmentMessage built from the impairment.
 */
package com.mibetro.corrigonet.ui.impairments;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.ParcelableActivityAction;
import com.mibetro.corrigonet.R;

public class ExtendImpairmentAction extends AbstractImpairmentAction {

    public ExtendImpairmentAction() {
    }

    public ExtendImpairmentAction(ParcelReader reader) {
        super(reader);
    }

    @Override
    public int getNotificationsScreenTitleId() {
        return R.string.Impairment_ScrTitle_ExtendImpairment;
    }

    @Override
    public boolean isNotificationsScreenRequired() {
        return true;
    }

    @Override
    public Class<? extends BaseImpairmentNotificationsActivity<?, ?, ?>> getNotificationsScreenClass() {
        return ExtendImpairmentNotificationsActivity.class;
    }

    @Override
    public ParcelableActivityAction<BaseActivity> getImpairmentAfterAction() {
        return null;
    }

    @Override
    public AbstractUpdateImpairmentMessage getUpdateMessage(ImpairmentDetails impairment) {
        return new ExtendImpairmentMessage(impairment);
    }
}
