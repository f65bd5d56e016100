/*
 * Launch helpers for the list screen where a contact address is picked. The intent carries the
 * ContactAddressStep under "wizardStep" and the caller activity class under the shared key.
 * showForward stacks the list on top of `from`. showSwitch finishes `from` and lets a
 * CreateWoContactNavigation on the caller class start it.
 */
package com.mibetro.corrigonet.ui.newwo;

import android.content.Intent;

import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.corrigonet.newwo.ContactDataHolder;
import com.mibetro.corrigonet.newwo.steps.ContactAddressStep;

public class ContactAddressListActivity extends SimpleListActivityWithDataSource<ContactAddressStep.ContactAddress, ContactDataHolder, ContactAddressStep.DataSource, ContactAddressStep.DataHolder> {
    /**
     * The "wizardStep" key must match the one the list base class reads the step from.
     */
    public static Intent createShowIntent(BaseActivity from, ContactAddressStep wizardStep, Class<? extends BaseActivity> callerActivityClass) {
        Intent i = new Intent(from, ContactAddressListActivity.class);
        IntentHelper.putExtra(i, "wizardStep", wizardStep);
        i.putExtra(CreateWoContactNavigation.CALLER_ACTIVITY_KEY, callerActivityClass);
        return i;
    }
    public static void showForward(BaseActivity from, ContactAddressStep wizardStep, Class<? extends BaseActivity> callerActivityClass) {
        Intent showIntent = createShowIntent(from, wizardStep, callerActivityClass);
        from.startActivity(showIntent);
    }
    public static void showSwitch(BaseActivity from, ContactAddressStep wizardStep, Class<? extends BaseActivity> callerActivityClass) {
        Intent showIntent = createShowIntent(from, wizardStep, callerActivityClass);
        from.finishWithResultAction(new CreateWoContactNavigation(callerActivityClass, showIntent));
    }
}
