/*
 * Describes restoring an impairment. It sends a RestoreImpairmentMessage built from the
 * impairment, skips the notifications screen, and afterwards goes back with
 * BaseActivity.GoBackAction. It has no fields of its own, so the ParcelReader constructor restores
 * only superclass state.
 */
package com.mibetro.corrigonet.ui.impairments;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.ParcelableActivityAction;
import com.mibetro.corrigonet.R;

public class RestoreImpairmentAction extends AbstractImpairmentAction {
	public RestoreImpairmentAction() {
	}


	public RestoreImpairmentAction(ParcelReader in) {
		super(in);
	}


	@Override
	public int getNotificationsScreenTitleId() {
		return R.string.Impairment_ScrTitle_RestoreImpairment;
	}


	@Override
	public boolean isNotificationsScreenRequired() {
		return false;
	}


	@Override
	public AbstractUpdateImpairmentMessage getUpdateMessage(ImpairmentDetails impairment) {
		return new RestoreImpairmentMessage(impairment);
	}


	@Override
	public ParcelableActivityAction<BaseActivity> getImpairmentAfterAction() {
		return new BaseActivity.GoBackAction();
	}


	@Override
	public Class<? extends BaseImpairmentNotificationsActivity<?, ?, ?>> getNotificationsScreenClass() {
		return ImpairmentNotificationsActivity.class;
	}
}
