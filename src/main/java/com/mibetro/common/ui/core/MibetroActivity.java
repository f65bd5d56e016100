package com.mibetro.common.ui.core;

import android.content.Context;
import android.content.Intent;

import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.actionbar.ActionBarWrapper;
import com.mibetro.common.ui.asynctask.MibetroAsyncTask;
import com.mibetro.common.ui.delegatedactions.CompoundNavigation;
import com.mibetro.common.ui.dialogs.AbstractPersistentDialog;
import com.mibetro.common.ui.lifecycle.LifeCycleActivityLauncher;
import com.mibetro.corrigonet.MibetroContext;

/**
 * An interface that should be implemented by all MibetroNet activities.
 *
 * This interface should be served as a single point taking care of dispatching general messages.
 * Logic for handling different events is implemented in MibetroActivityHelper.
 */
public interface MibetroActivity extends LifeCycleActivityLauncher {

	/**
	 * For an activity that is not embedded in a MibetroActivity parent, BaseActivity's cast fails
	 * or yields null.
	 */
	public MibetroActivity getMibetroParent();

	/**
	 * Executes given Task with activity as track
	 * 
	 * @param task - task to be executed
	 */
	public <Result, ActivityT extends MibetroActivity> void executeTask(MibetroAsyncTask<ActivityT, Result> task);
	/**
	 * Like executeTask, but the task goes onto the background queue instead of the foreground one.
	 */
	public <Result, ActivityT extends MibetroActivity> void executeBackgroundTask(MibetroAsyncTask<ActivityT, Result> task);

	/**
	 * Must be called by all descendants from Activity.startActivity methods, so that returning to
	 * the base activity will be handled correctly.
	 */
	public void startActivity(Intent intent);
	public void startActivityForResult(Intent intent, int requestCode);
	/**
	 * Starts an activity with no result expected, so none will come back.
	 */
	public void startActivityWithoutRequestCode(Intent intent);

	public void showDialog(AbstractPersistentDialog dialog);

	/**
	 * Loads data (or simply shows data with some local transformations) and updates the UI.
	 */
	public void loadDataAndUpdateUI();
	public void finishWithOK();
	public void finishWithOK(Intent okData);
	/**
	 * Finishes so that the given navigation action is passed back through the "resultAction" extra
	 * and handled by the activity it targets.
	 */
	public void finishWithResultAction(CompoundNavigation action);
	public ActionBarWrapper getActionBarWrapper();

	public Context getBaseContext();
	public MibetroContext getContext();

	/**
	 * Shows or updates progress.
	 *
	 * @param progressMessage message text
	 */
	void onShowOrUpdateProgress(String progressMessage);
	void onHideProgress();

	/**
	 * Replaces {@link android.app.Activity#getString(int)} but allows various ways of specifying string contents,
	 * including runtime resolving.
	 */
	public String getString(LS localizedString);
	public String getString(int resId);
	public void setTitle(LS title);
	public void setCompositeTitle(CompositeTitle title);

	public boolean isActivityResumed();

	/**
	 * Tells whether a finished task's result can be delivered to this activity now.
	 */
	public boolean isReadyForTaskResult();

	/**
	 * @return false if activity is marked as ignoring AsyncTask results
	 */
	public boolean shouldHandleTaskResult(MibetroAsyncTask<?, ?> task);
    /**
     * Called after a task result has been handled, so the activity can update its tracking of that
     * task.
     */
    void onAfterHandledTaskResult(MibetroAsyncTask<?, ?> task);

    /**
	 * Signifies if substitutes login activity
	 */
	public boolean isPreLoginActivity();

	/**
	 * Whether this activity is the root of the activity stack.
	 */
	public boolean isRootStackActivity();

	/**
	 * Until this is called, alerts may be held back whenever the activity was built not ready for
	 * them.
	 */
	public void markReadyForAlerts();
	public void markNotReadyForAlerts();
}
