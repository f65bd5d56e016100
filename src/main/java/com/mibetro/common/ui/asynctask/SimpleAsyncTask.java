/*
 * Adapts the base task for jobs with no result: the background step returns null, and handleResult
 * receives only the activity.
 */
package com.mibetro.common.ui.asynctask;

import com.mibetro.common.ui.core.BaseActivity;

public abstract class SimpleAsyncTask extends MibetroAsyncTask<BaseActivity, Void> {

    protected SimpleAsyncTask(AsyncTaskKind kind) {
        super(kind);
    }

    protected SimpleAsyncTask(int messageResId) {
        super(messageResId);
    }

    @Override
    protected final Void makeBackgroundJob() throws Exception {
        makeBackgroundJobImpl();
        // Nothing is carried to the UI thread, so any state the UI step needs must be kept by the
        // subclass.
        return null;
    }

    @Override
    protected final void handleResult(Void result, BaseActivity activity) {
        handleResult(activity);
    }

    protected abstract void makeBackgroundJobImpl() throws Exception;

    protected abstract void handleResult(BaseActivity activity);
}
