/*
 * Concrete wizard dispatcher. Its follow-up step shows the result wrapper with the wizard's OK
 * data merged in, and it finishes at once when that wrapper expects no result.
 */
package com.mibetro.common.ui.activities;

import android.app.Activity;
import android.content.Intent;

import com.mibetro.common.ui.delegatedactions.ActivityIntentWrapper;
import com.mibetro.common.ui.delegatedactions.ParcelableDelegatedUIAction;

public class WizardDispatchActivity extends BaseWizardDispatchActivity {

	public static void startWizard(Activity caller, ParcelableDelegatedUIAction wizardIntent, ActivityIntentWrapper resultIntent) {
		startWizard(WizardDispatchActivity.class, caller, wizardIntent, resultIntent);
	}

	@Override
	protected void showAfterWizardOkResult(ActivityIntentWrapper resultIntentWrapper, Intent wizardData) {
		ActivityIntentWrapper wrapperCopy = resultIntentWrapper.wrapperWithMergedData(wizardData);
		wrapperCopy.showUI(this);
		// if does not have result we must finish ourselfs
		if (resultIntentWrapper.isEmptyRequestCode()) {
			finish();
		}
	}
	
}
