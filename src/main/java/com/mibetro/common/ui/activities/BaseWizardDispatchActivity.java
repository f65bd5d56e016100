/*
 * Runs a two-step flow inside one activity. It first shows a wizard action. When the wizard
 * returns OK, a subclass shows a follow-up screen fed with the wizard's data, and the dispatcher
 * finishes with that screen's OK data. startWizard packs both wrapped actions into the launching
 * intent, and onAfterCreateImpl unpacks them. The _isAfterResult flag is saved and restored across
 * recreation and tells onActivityResultImpl which step an OK result came from. Any non-OK result
 * goes straight back to the caller and ends the flow.
 */
package com.mibetro.common.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mibetro.common.serialization.BundleReader;
import com.mibetro.common.serialization.BundleWriter;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.delegatedactions.ActivityIntentWrapper;
import com.mibetro.common.ui.delegatedactions.ParcelableDelegatedUIAction;

public abstract class BaseWizardDispatchActivity extends BaseActivity {
	public static final String INTENT_WIZARD_INTENT_WRAPPER = "wizardIntent";
	public static final String INTENT_RESULT_INTENT_WRAPPER = "resultIntent";

	private static final String KEY_IS_AFTER_RESULT = "isAfterResult";

	private ParcelableDelegatedUIAction _wizardIntentWrapper;
	private ActivityIntentWrapper _resultIntentWrapper;
	private boolean _isAfterResult;

	public BaseWizardDispatchActivity() {
		super(false);
	}

	protected static void startWizard(Class<? extends BaseWizardDispatchActivity> wizardDispatchClass, 
									  Activity caller, ParcelableDelegatedUIAction wizardIntent, ActivityIntentWrapper resultIntent) {
		// Checked before launching so the caller fails at once. A wizard activity with an empty
		// request code would send no result back to this dispatcher.
		if (wizardIntent instanceof ActivityIntentWrapper && ((ActivityIntentWrapper) wizardIntent).isEmptyRequestCode())
			throw new IllegalArgumentException("wizardIntent request code is empty! " + wizardIntent);
		Intent intent = new Intent(caller, wizardDispatchClass);
		IntentHelper.putExtra(intent, INTENT_WIZARD_INTENT_WRAPPER, wizardIntent);
		IntentHelper.putExtra(intent, INTENT_RESULT_INTENT_WRAPPER, resultIntent);
		// The dispatcher runs under the result wrapper's request code, so the caller receives the
		// final outcome under that code.
		caller.startActivityForResult(intent, resultIntent.getRequestCode());
	}

	@Override
	public void onAfterCreateImpl(Bundle savedInstanceState) {
		super.onAfterCreateImpl(savedInstanceState);
		_wizardIntentWrapper = (ParcelableDelegatedUIAction) IntentHelper.getParcelableExtra(getIntent(), INTENT_WIZARD_INTENT_WRAPPER);
		_resultIntentWrapper = (ActivityIntentWrapper) IntentHelper.getParcelableExtra(getIntent(), INTENT_RESULT_INTENT_WRAPPER);
		// Only a fresh create launches the wizard. After recreation the wizard is already on the
		// stack, and its result arrives through onActivityResultImpl.
		if (savedInstanceState == null) {
			if (_wizardIntentWrapper instanceof ActivityIntentWrapper && ((ActivityIntentWrapper) _wizardIntentWrapper).isEmptyRequestCode())
				throw new IllegalStateException("_wizardIntentWrapper request code is empty! " + _wizardIntentWrapper);
			_wizardIntentWrapper.showUI(this);
		}
	}

	@Override
	protected void onActivityResultImpl(int requestCode, int resultCode, Intent data) {
		super.onActivityResultImpl(requestCode, resultCode, data);
		// A cancel or any other non-OK code from either step is forwarded with its data and ends
		// the dispatcher.
		if (resultCode != RESULT_OK) {
			setResult(resultCode, data);
			finish();
		} else if (!_isAfterResult) {
			// first OK result comes from the wizard, the next one from the result screen
			_isAfterResult = true;
			showAfterWizardOkResult(_resultIntentWrapper, data);
		} else {
			finishWithOK(data);
		}
	}

	/**
	 * Called once, with the wizard's OK data. If the shown screen returns no result, the
	 * implementation must finish this activity itself.
	 */
	protected abstract void showAfterWizardOkResult(ActivityIntentWrapper resultIntentWrapper, Intent wizardData);

	@Override
	protected void saveDataState(BundleWriter outState) {
		super.saveDataState(outState);
		// Persisting the step flag stops a recreated dispatcher from taking the result screen's OK
		// for the wizard's and showing the result screen again.
		outState.putBoolean(KEY_IS_AFTER_RESULT, _isAfterResult);
	}

	@Override
	protected void restoreDataState(BundleReader savedInstanceState) {
		super.restoreDataState(savedInstanceState);
		_isAfterResult = savedInstanceState.getBoolean(KEY_IS_AFTER_RESULT);
	}

}
