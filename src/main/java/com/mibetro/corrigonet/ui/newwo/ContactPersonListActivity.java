/*
 * Filtered list of contact persons supplied by a ContactPersonStep. init restores the step from
 * the intent, and the title, data source and extra menu items are then all taken from it. Tapping
 * a person runs the step's handleResult in a background task, and the returned action continues
 * the wizard. The launch helpers either stack the screen or switch to it through a
 * CreateWoContactNavigation on the caller activity class.
 */
package com.mibetro.corrigonet.ui.newwo;

import android.content.Intent;

import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.ui.activities.lists.BaseFilteredListActivity;
import com.mibetro.common.ui.asynctask.DeletegatedUIActionAsyncTask;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.list.SimpleOnlineListDataHolder;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.newwo.AbstractStepWithListDataSource;
import com.mibetro.corrigonet.newwo.ContactDataHolder;
import com.mibetro.corrigonet.newwo.steps.ContactPersonStep;

public class ContactPersonListActivity extends BaseFilteredListActivity<ContactPersonStep.ContactPerson, ContactPersonStep.DataSource, SimpleOnlineListDataHolder<ContactPersonStep.ContactPerson>> {
    /**
     * Restored in init and used for the title, data source, menu and item taps, so it must be set
     * before any of those run.
     */
    protected AbstractStepWithListDataSource<ContactPersonStep.DataSource, SimpleOnlineListDataHolder<ContactPersonStep.ContactPerson>, ContactDataHolder, ContactPersonStep.ContactPerson> _wizardStep;

    private static Intent createShowIntent(BaseActivity from, ContactPersonStep wizardStep, Class<? extends BaseActivity> callerActivityClass) {
        // The caller class is stored under the same key ContactActivity reads, so later switches
        // keep returning to one caller.
        Intent i = new Intent(from, ContactPersonListActivity.class);
        IntentHelper.putExtra(i, "wizardStep", wizardStep);
        i.putExtra(CreateWoContactNavigation.CALLER_ACTIVITY_KEY, callerActivityClass);
        return i;
    }
    public static void showForward(BaseActivity from, ContactPersonStep wizardStep, Class<? extends BaseActivity> callerActivityClass) {
        Intent showIntent = createShowIntent(from, wizardStep, callerActivityClass);
        from.startActivity(showIntent);
    }
    public static void showSwitch(BaseActivity from, ContactPersonStep wizardStep, Class<? extends BaseActivity> callerActivityClass) {
        Intent showIntent = createShowIntent(from, wizardStep, callerActivityClass);
        from.finishWithResultAction(new CreateWoContactNavigation(callerActivityClass, showIntent));
    }

    @Override
    protected void init(Intent intent) {
        super.init(intent);
        // The "wizardStep" key matches the one createShowIntent writes. A missing extra leaves
        // _wizardStep null.
        _wizardStep = (AbstractStepWithListDataSource) IntentHelper.getParcelableExtra(intent, "wizardStep");
    }

    @Override
    protected StaticTitleProvider getTitleProvider() {
        return StaticTitleProvider.fromLS(_wizardStep.getTitle());
    }

    @Override
    protected void onClick(final ContactPersonStep.ContactPerson listItem) {
        executeTask(new DeletegatedUIActionAsyncTask() {
            @Override
            protected DelegatedUIAction<BaseActivity> makeBackgroundJob(DataSourceLoadingContext context) throws Exception {
                // Passes the tapped person to the step, which decides the next navigation. The
                // list itself keeps no selection.
                return _wizardStep.handleResult(context, listItem, false);
            }
        });
    }

    @Override
    protected void onCreateOptionsMenu(MenuBuilder menuBuilder) {
        super.onCreateOptionsMenu(menuBuilder);
        // The step may add its own menu items after the base list items.
        _wizardStep.onCreateOptionsMenu(menuBuilder);
    }

    @Override
    protected ContactPersonStep.DataSource createDataSource(Intent intent) {
        // The list's rows come from the step's own data source, not from one built here.
        return _wizardStep.getDataSource();
    }
}
