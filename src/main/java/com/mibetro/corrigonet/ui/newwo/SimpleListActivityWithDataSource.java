/*
 * Generic list screen for a wizard step that carries its own list data source. The step is
 * parcelled into the intent by show and restored in init. The step then supplies the screen title,
 * extra menu items and the data source, and turns a tapped item into a delegated UI action
 * computed in a background task. getTitleProvider, onCreateOptionsMenu and createDataSource all
 * dereference _wizardStep, so they rely on init having restored it first.
 */
package com.mibetro.corrigonet.ui.newwo;

import android.content.Intent;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.ui.activities.lists.BaseListActivity;
import com.mibetro.common.ui.asynctask.DeletegatedUIActionAsyncTask;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.list.ListDataHolder;
import com.mibetro.common.ui.datasources.list.ListDataSource;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.newwo.AbstractStepWithListDataSource;

public class SimpleListActivityWithDataSource<ResultT extends MibetroParcelable, WizardDataT extends MibetroParcelable,
        DataSourceT extends ListDataSource<ResultT, DataHolderT>, DataHolderT extends ListDataHolder<ResultT>>
        extends BaseListActivity<ResultT, DataSourceT, DataHolderT> {

    protected static final String INTENT_WIZARD_STEP = "wizardStep";

    /**
     * The step restored from the intent; it is null until init runs.
     */
    protected AbstractStepWithListDataSource<DataSourceT, DataHolderT, WizardDataT, ResultT> _wizardStep;

    public static <ResultT extends MibetroParcelable, WizardDataT extends MibetroParcelable,
            DataSourceT extends ListDataSource<ResultT, DataHolderT>, DataHolderT extends ListDataHolder<ResultT>>
    void show(BaseActivity activity, AbstractStepWithListDataSource<DataSourceT, DataHolderT, WizardDataT, ResultT> wizardStep) {
        // No intent flags are added here, so each call stacks a new list screen.
        Intent intent = new Intent(activity, SimpleListActivityWithDataSource.class);
        IntentHelper.putExtra(intent, INTENT_WIZARD_STEP, wizardStep);
        activity.startActivity(intent);
    }

    @SuppressWarnings({"unchecked"})
    @Override
    protected void init(Intent intent) {
        super.init(intent);
        _wizardStep = IntentHelper.getParcelableExtra(intent, INTENT_WIZARD_STEP);
    }

    @Override
    protected StaticTitleProvider getTitleProvider() {
        return StaticTitleProvider.fromLS(_wizardStep.getTitle());
    }

    /**
     * The tap is handed to the step with autoSelected false, because the user picked the item.
     */
    @Override
    protected void onClick(final ResultT listItem) {
        executeTask(new DeletegatedUIActionAsyncTask() {
            @Override
            protected DelegatedUIAction<BaseActivity> makeBackgroundJob(DataSourceLoadingContext loadingContext) throws Exception {
                return _wizardStep.handleResult(loadingContext, listItem, false);
            }
        });
    }

    @Override
    protected void onCreateOptionsMenu(MenuBuilder menuBuilder) {
        super.onCreateOptionsMenu(menuBuilder);

        _wizardStep.onCreateOptionsMenu(menuBuilder);
    }

    /**
     * Unchecked cast: the step's own data source instance is used as this screen's data source.
     */
    @SuppressWarnings({"unchecked"})
    @Override
    protected DataSourceT createDataSource(Intent intent) {
        return (DataSourceT) _wizardStep.getDataSource();
    }
}
