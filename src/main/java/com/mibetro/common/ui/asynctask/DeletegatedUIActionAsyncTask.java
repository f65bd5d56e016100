/*
 * Runs a background job that builds a delegated UI action and, back on the UI thread, asks that
 * action to show its UI on the target activity. Both constructors turn off the progress display at
 * start, and the no-argument one uses the LOAD kind.
 */
package com.mibetro.common.ui.asynctask;

import com.mibetro.common.Log;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;

public abstract class DeletegatedUIActionAsyncTask extends MibetroAsyncTask<BaseActivity, DelegatedUIAction<BaseActivity>> {

    protected DeletegatedUIActionAsyncTask() {
        super(AsyncTaskKind.LOAD);
        dontShowProgressUIOnStart();
    }

    protected DeletegatedUIActionAsyncTask(AsyncTaskKind kind) {
        super(kind);
        dontShowProgressUIOnStart();
    }

    @Override
    protected final DelegatedUIAction<BaseActivity> makeBackgroundJob() throws Exception {
        return makeBackgroundJob(getDataSourceLoadingContext());
    }

    @Override
    protected final void handleResult(DelegatedUIAction<BaseActivity> delegatedUIAction, BaseActivity activity) {
        // A null action is only logged, so subclasses may return null when there is nothing to
        // show.
        if(delegatedUIAction != null) {
            delegatedUIAction.showUI(activity);
        } else {
            Log.i(TAG, "delegated action is null for activity" + activity);
        }
    }

    protected abstract DelegatedUIAction<BaseActivity> makeBackgroundJob(DataSourceLoadingContext dsCtx) throws Exception;
}
