/*
 * Base for the app's activities: it seals the Android lifecycle, menu, key and search callbacks as
 * final and forwards each to an overridable hook, and most hooks are skipped once the activity is
 * finishing. Dialogs, progress, titles, results and task bookkeeping go to one
 * MibetroActivityHelper per instance. Data state is saved in a nested bundle tagged with a global
 * counter, so each saved state is restored at most once. Results that carry a CompoundNavigation
 * under "resultAction" either navigate forward here or are passed up the stack. After a
 * configuration change, the old instance is handed to the new one so both task queues can reattach
 * running tasks.
 */
package com.mibetro.common.ui.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.mibetro.common.MibetroExceptionHandler;
import com.mibetro.common.Log;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.BundleReader;
import com.mibetro.common.serialization.BundleWriter;
import com.mibetro.common.serialization.MibetroBundle;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.CommonRequestCodes;
import com.mibetro.common.ui.actionbar.ActionBarWrapper;
import com.mibetro.common.ui.asynctask.AsyncTasksQueue;
import com.mibetro.common.ui.asynctask.BackgroundTasksQueue;
import com.mibetro.common.ui.asynctask.MibetroAsyncTask;
import com.mibetro.common.ui.delegatedactions.CompoundNavigation;
import com.mibetro.common.ui.dialogs.AbstractPersistentDialog;
import com.mibetro.common.ui.dialogs.ErrorDialog;
import com.mibetro.common.ui.dialogs.OkCancelDialog;
import com.mibetro.common.ui.dialogs.PersistentAlertDialog;
import com.mibetro.common.ui.lifecycle.ExceptionActivity;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;

public abstract class BaseActivity extends ActionBarActivity implements MibetroActivity {
	/**
	 * Uses the runtime subclass's simple name, so log lines name the concrete activity rather than
	 * BaseActivity.
	 */
	protected final String TAG = getClass().getSimpleName();

	private static final String STATE_UI_KEY = "STATE_UI_KEY";
	/**
	 * The data state goes in its own nested bundle under this key, separate from the UI state that
	 * super.onSaveInstanceState writes into the same outState.
	 */
	private static final String STATE_DATA_KEY = "STATE_DATA_KEY";
	/**
	 * Holds the value of _savedStateCounter at save time; restoreSavedStateIndex compares it with
	 * _currentRestoredStateIndex.
	 */
	private static final String STATE_KEY_STATE_INDEX = "STATE_KEY_STATE_INDEX";
	/**
	 * Empty (not meaningful) request code can be used when there is not point of dealing with the result of another activity
	 */
	public static final int EMPTY_REQUEST_CODE = -1;

	/**
	 * Current state index. It is incremented whenever new state is saved.
	 * It is used to detect whether onRestoreInstanceState is called more than because
	 * restored state may not contain any new data.
	 */
	private int _currentRestoredStateIndex = -1;

	/**
	 * Static initialization of global state counter.
	 * Select randomly to avoid mess if due to killing application process index resets.
	 */
	private static int _savedStateCounter = (int) (System.currentTimeMillis() % 100000L);


	/**
	 * Request code that startActivity and startActivityForResult use in place of
	 * EMPTY_REQUEST_CODE, so those launches still report back through onActivityResult.
	 */
	public static final int START_ACTIVITY_FAKE_REQUEST_CODE = CommonRequestCodes.START_ACTIVITY_FAKE_REQUEST_CODE;

	/**
	 * Built per instance, so nothing in the helper is carried across a recreation except through
	 * the saved bundle or copyStateFromPreviousActivity.
	 */
	private final MibetroActivityHelper<BaseActivity> _activityHelper = new MibetroActivityHelper<BaseActivity>(this);

	/**
	 * Value applied by onResumeImpl on every resume; when false, the subclass has to call
	 * markReadyForAlerts itself after each resume.
	 */
	private final boolean _isReadyForAlertsAtOnce;

	protected BaseActivity(boolean readyForAlertsAtOnce) {
		_isReadyForAlertsAtOnce = readyForAlertsAtOnce;
	}

	/**
	 * @return self
	 */
	@Override
	public final Activity getWrappedActivity() {
		return this;
	}

	@Override
	public final MibetroActivity getMibetroParent() {
		return (MibetroActivity) getParent();
	}

	public final void showAlert(AlertDialog.Builder builder) {
		_activityHelper.showAlert(builder);
	}

	@Override
	public void loadDataAndUpdateUI() {
	}

	public final boolean isLoggedIn() {
		return _activityHelper.isLoggedIn();
	}

	@Override
	public final MibetroContext getContext() {
		return _activityHelper.getContext();
	}

	@Override
	public boolean isPreLoginActivity() {
		return false;
	}

	@Override
	public boolean isRootStackActivity() {
		return false;
	}

	@Override
	public final void showDialog(AbstractPersistentDialog dialog) {
		_activityHelper.showDialog(dialog);
	}

	public final void alert(final LS title, LS alertMessage) {
		// All alert variants end here; alert(LS) passes a null title, while warning and
		// showValidationError supply a title resource.
		showDialog(PersistentAlertDialog.dismissDialog(title, alertMessage));
	}

	public final void alert(int alertMessageResId) {
		alert(LS.fromResId(alertMessageResId));
	}

	public final void alert(LS alertMessage) {
		alert(null, alertMessage);
	}

	public final void warning(int alertMessageResId) {
		warning(LS.fromResId(alertMessageResId));
	}

	public final void warning(LS alertMessage) {
		alert(LS.fromResId(R.string.Cmn_DlgTitle_Warning), alertMessage);
	}

	public final void error(LS errorMessage) {
		showDialog(new ErrorDialog(errorMessage, false));
	}

	public final void error(int stringId) {
		error(LS.fromResId(stringId));
	}

	public final void showValidationError(LS alertMessage) {
		alert(LS.fromResId(R.string.Cmn_DlgTitle_Error), alertMessage);
	}

	public final <SomeActivity extends BaseActivity> void showOkCancelDialog(LS message, ParcelableActivityAction<SomeActivity> action) {
		showDialog(new OkCancelDialog(message, action));
	}

	public final <SomeActivity extends BaseActivity> void showOkCancelDialog(LS message, int okNameResId, ParcelableActivityAction<SomeActivity> action) {
		showDialog(new OkCancelDialog(message, action).setOkName(okNameResId));
	}

	/**
	 * The helper always sees the result first. Only an OK result whose intent holds a
	 * "resultAction" is treated as navigation; every other result goes to onActivityResultImpl.
	 */
	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		_activityHelper.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK == resultCode && data != null) {
			// The cast assumes anything stored under "resultAction" is a CompoundNavigation;
			// another parcelable type here throws ClassCastException.
			final CompoundNavigation actionToOk = (CompoundNavigation) IntentHelper.getParcelableExtra(data, "resultAction");
			if (actionToOk != null) {
				boolean interruptedDataLoading = true;
				// Example: A starts B, B starts C, and C finishes with an action aimed at A. B is
				// not the target, so it calls finishWithOK with the same intent. A then receives
				// the action, is the target, and performs the forward navigation.
				if (actionToOk.isTargetBackActivity(this)) {
					final CompoundNavigation.NavigationKind nextNavigationKind = actionToOk.doForwardNavigation(this);
					// Data is reloaded only when the action leads nowhere; any real navigation
					// counts as interrupting the load.
					interruptedDataLoading = (CompoundNavigation.NavigationKind.NoNavigation != nextNavigationKind);
					if (!interruptedDataLoading) {
						loadDataAndUpdateUI();
					}
				} else {
					// We are returning to some higher activity so force it
					// go backward according to action.
					// We assume that it will load its own data
					finishWithOK(data);
				}

				// Also reached when the action was passed upward, because interruptedDataLoading
				// stays true on that branch.
				if (interruptedDataLoading) {
					onOkResultInterruptedLoading();
				}
				// Returning here keeps onActivityResultImpl from also handling a result that the
				// action already consumed.
				return;
			}
		}

		onActivityResultImpl(requestCode, resultCode, data);
	}

	/**
	 * Called only for results that were not consumed as a navigation action.
	 */
	protected void onActivityResultImpl(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void startActivity(Intent intent) {
		// A plain start is sent through the result path, so returning to this activity is handled
		// in onActivityResult.
		startActivityForResult(intent, START_ACTIVITY_FAKE_REQUEST_CODE);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode, true);
	}

	/**
	 * Android returns no result for a negative request code. The flag decides whether
	 * EMPTY_REQUEST_CODE (-1) is swapped for START_ACTIVITY_FAKE_REQUEST_CODE; the
	 * without-request-code and app-root starts pass false, so -1 reaches super and no result comes
	 * back.
	 */
	private void startActivityForResult(Intent intent, int requestCode, boolean substituteFakeRequestCode) {
		if (requestCode == EMPTY_REQUEST_CODE && substituteFakeRequestCode) {
			Log.i(TAG, "Substitute empty request code with a fake one");
			requestCode = START_ACTIVITY_FAKE_REQUEST_CODE;
		}
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void startActivityWithoutRequestCode(Intent intent) {
		startActivityForResult(intent, EMPTY_REQUEST_CODE, false);
	}

	@Override
	public void startAppRootActivity(Intent intent) {
		startActivityForResult(intent, EMPTY_REQUEST_CODE, false);
	}


	@Override
	public final void onShowOrUpdateProgress(String progressMessage) {
		_activityHelper.onShowOrUpdateProgress(progressMessage);
	}

	/**
	 * Override this method if you have UIElement's with progress embedded inside UI.
	 */
	protected void onShowOrUpdateProgress() {
	}

	@Override
	public void onHideProgress() {
		_activityHelper.onHideProgress();
	}

	/**
	 * Passes this activity to its recreated instance so that running tasks can be reattached.
	 */
	@Override
	public final Object onRetainCustomNonConfigurationInstance() {
		// Hands the whole old instance to its replacement; onCreate reads it back with
		// getLastCustomNonConfigurationInstance.
		return this;
	}

	/**
	 * Moves tasks owned by the previous instance onto this one in both global queues. An override
	 * that does not call super leaves them attached to the old instance.
	 */
	protected void copyStateFromPreviousActivity(BaseActivity previousActivity) {
		AsyncTasksQueue.getGlobalQueue().reattachTasks(previousActivity, this);
		BackgroundTasksQueue.getGlobalQueue().reattachTasks(previousActivity, this);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// Check first - we should not allow other activities get in our way during
		// system unexpected loss
		//
		// We should pass unhandled exception to ExceptionActivity so it should not be skipped
		boolean skipped = MibetroExceptionHandler.isRestoringAfterUncaughtException(this);
		// After an uncaught-exception restart, every activity except the login activity and
		// ExceptionActivity is cut short here: it still calls super.onCreate, as Android requires,
		// but skips the helper setup and all create hooks.
		if (skipped && !getContext().getLifeCycleActivitiesHelper().isLoginActivity(this)) {
			Class c = getClass();
			if (ExceptionActivity.class != c) {
				super.onCreate(savedInstanceState);
				// The root activity cannot simply finish without leaving nothing behind, so it
				// navigates to login; any other activity finishes and returns to whatever lies
				// below it.
				if (isRootStackActivity()) {
					// If we are here, then for some reason exception activity was not displayed
					// and we need clean application state and go to the login screen
					getContext().getLifeCycleActivitiesHelper().navigateToLogin(this);
				} else {
					Log.d(TAG, "Finishing activity " + this + " while restoring after uncaught exception.");
					finish();
				}
				return;
			}
		}

		// Runs before super.onCreate, so work that must be done before the framework creates the
		// activity goes in onBeforeCreateImpl.
		onBeforeCreateImpl(savedInstanceState);
		super.onCreate(savedInstanceState);

		_activityHelper.onCreate(savedInstanceState);

		// Non-null only when this instance replaces one destroyed for a configuration change.
		final BaseActivity baseActivity = (BaseActivity) getLastCustomNonConfigurationInstance();
		if (null != baseActivity) {
			copyStateFromPreviousActivity(baseActivity);
		} else {
			Log.d(TAG, "Previous Activity is null");
		}

		// Do stuff AFTER restoring global state so data holders are valid
		// and not cleared by nested task
		onAfterCreateImpl(savedInstanceState);
	}

	/**
	 * Preparations before call to super onCreate
	 */
	protected void onBeforeCreateImpl(Bundle savedInstanceState) {
	}

	protected void onAfterCreateImpl(Bundle savedInstanceState) {
	}

	@Override
	public final void onResume() {
		super.onResume();

		// Skips the hook when the activity is already finishing, for example after the exception
		// path in onCreate called finish().
		if (!isFinishing()) {
			onResumeImpl();
		}
	}

	protected void onResumeImpl() {
		// Readiness is reset on every resume to the constructor flag, overriding any earlier
		// markReadyForAlerts. An override of onResumeImpl must call super or the helper never sees
		// the resume.
		_activityHelper.setReadyForAlerts(_isReadyForAlertsAtOnce);
		_activityHelper.onResume();
	}

	@Override
	public final void onPause() {
		super.onPause();

		// The helper is paused before the subclass hook, and this happens even if the activity is
		// finishing.
		_activityHelper.onPause();
		onPauseUnsafe();
	}

	/**
	 * Invoked at the end of {@link #onPause()}
	 */
	protected void onPauseUnsafe() {
	}

	@Override
	public <Result, ActivityT extends MibetroActivity> void  executeTask(MibetroAsyncTask<ActivityT,Result> task) {
		// Numbers come from this activity's helper. The task is queued with this activity as owner
		// in the foreground queue; executeBackgroundTask uses a separate global queue.
		task.setTaskNumber(_activityHelper.getNextTaskNumber());
		AsyncTasksQueue.getGlobalQueue().enqueueTask(this, task);
	}

	@Override
	public <Result, ActivityT extends MibetroActivity> void executeBackgroundTask(MibetroAsyncTask<ActivityT, Result> task) {
		task.setTaskNumber(_activityHelper.getNextTaskNumber());
		BackgroundTasksQueue.getGlobalQueue().enqueueTask(this, task);
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		boolean result = false;
		// Returning false shows no menu, so both finishing and canCreateMenu() == false suppress
		// it.
		if (!isFinishing() && canCreateMenu()) {
			final MenuBuilder menuBuilder = new MenuBuilder(this, menu);
			onCreateOptionsMenu(menuBuilder);
			// The menu counts as created if the framework reports items or the subclass added any
			// through the MenuBuilder.
			result = (super.onCreateOptionsMenu(menu) || menuBuilder.isContainsItems());
		}
		return result;
	}

	@Override
	public final boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = false;
		if (!isFinishing() && canCreateMenu()) {
			onPrepareOptionsMenu();
			result = super.onPrepareOptionsMenu(menu);
		}
		return result;
	}

	/**
	 * Common options menu creation.
	 * Add your own menu entries in here.
	 */
	protected void onCreateOptionsMenu(MenuBuilder menuBuilder) {
	}

	/**
	 * Common options menu preparaion
	 */
	protected void onPrepareOptionsMenu() {
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		boolean didHandled = false;
		if (!isFinishing()) {
			// The subclass (by default the helper) gets first chance; super is asked only when the
			// item was not handled.
			didHandled = onOptionsItemSelectedImpl(item) ? true : super.onOptionsItemSelected(item);
		}
		return didHandled;
	}

	/**
	 * @return true if this was handled
	 */
	protected boolean onOptionsItemSelectedImpl(MenuItem item) {
		return _activityHelper.onOptionsItemSelected(item);
	}

	protected boolean canCreateMenu() {
		return true;
	}

	@Override
	public final ActionBarWrapper getActionBarWrapper() {
		return _activityHelper.getActionBarWrapper();
	}

	@Override
	protected final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The counter is static and shared by all activities, so each save anywhere in the process
		// gets a new index.
		_savedStateCounter ++;
		outState.putInt(STATE_KEY_STATE_INDEX, _savedStateCounter);

		final Bundle dataState = new Bundle();
		// Subclass data is written through a MibetroBundle wrapper around the nested bundle.
		saveDataState(new MibetroBundle(dataState));
		outState.putBundle(STATE_DATA_KEY, dataState);
	}

	@Override
	protected final void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Public restores pass through the index check, so a bundle already restored by a subclass
		// call is not applied twice.
		if (restoreSavedStateIndex(savedInstanceState)) {
			callRestoreDataState(savedInstanceState);
		}
	}

	/**
	 * @return - true if bundle contains new data that we want to deserialize
	 */
	protected final boolean restoreSavedStateIndex(Bundle savedInstanceState) {
		boolean shouldRestore = false;
		// Example: a save stored 12346; the first call sets _currentRestoredStateIndex to 12346
		// and returns true, and a second call with the same bundle returns false. A bundle without
		// the key yields 0, which cannot equal the initial -1, so restore goes ahead.
		int stateIndex = savedInstanceState.getInt(STATE_KEY_STATE_INDEX);
		if (_currentRestoredStateIndex == stateIndex) {
			// Skip if we have already restored
			Log.i(TAG, "Skip restoring data state for state index " + stateIndex + " global counter " + _savedStateCounter);
		} else {
			shouldRestore = true;
			_currentRestoredStateIndex = stateIndex;
		}

		return shouldRestore;
	}

	protected final void callRestoreDataState(Bundle savedInstanceState) {
		Bundle dataState = savedInstanceState.getBundle(STATE_DATA_KEY);
		restoreDataState(new MibetroBundle(dataState));
	}

	/**
	 * Save this activity data state. This state includes only data, not user interface.
	 *
	 * @param to
	 *            The Bundle in which the state is saved
	 */
	protected void saveDataState(BundleWriter to) {
		// An override must call super so the helper's data is saved; restoreDataState must mirror
		// it.
		_activityHelper.onSaveData(to);
	}

	/**
	 * Restore data state that was saved previously.
	 *
	 * @param from
	 *            The Bundle for the data state
	 */
	protected void restoreDataState(BundleReader from) {
		_activityHelper.onRestoreData(from);
	}

	/**
	 * Called when a result action was handled and data loading was skipped because of it
	 */
	protected void onOkResultInterruptedLoading() {
	}

	@Override
	public final void finishWithOK() {
		_activityHelper.finishWithOK();
	}

	@Override
	public final void finishWithOK(Intent okData) {
		_activityHelper.finishWithOK(okData);
	}

	@Override
	public final void finishWithResultAction(CompoundNavigation action) {
		_activityHelper.finishWithResultAction(action);
	}

	@Override
	public void markReadyForAlerts() {
		Log.d(TAG, "Mark activity as ready for alerts");
		_activityHelper.setReadyForAlerts(true);
	}

	@Override
	public void markNotReadyForAlerts() {
		Log.d(TAG, "Mark activity as not ready for alerts");
		_activityHelper.setReadyForAlerts(false);
	}

	public final void showGoBackWithDataWarning() {
		// Confirming with the "Proceed" button runs GoBackAction, which finishes this activity
		// without the usual back handling.
		showOkCancelDialog(LS.fromResId(R.string.Cmn_DlgMsg_GoBackWarning), R.string.Cmn_DlgBtn_Proceed, new GoBackAction());
	}

	@Override
	public final void onBackPressed() {
		// When a subclass reports unsaved data, the back press becomes a confirmation dialog
		// instead of leaving.
		if (shouldWarnBeforeBack()) {
			showGoBackWithDataWarning();
		} else {
			super.onBackPressed();
		}
	}

	protected boolean shouldWarnBeforeBack() {
		return false;
	}

	/**
	 * A parcelable action, so the confirmation dialog can be rebuilt from a ParcelReader after the
	 * activity's state is restored.
	 */
	public static class GoBackAction extends SimpleActivityAction<BaseActivity> {
		public GoBackAction() {
		}

		public GoBackAction(ParcelReader in) {
			super(in);
		}

		@Override
		public void onAction(BaseActivity activity) {
			activity.finish();
		}
	}

	@Override
	public String getString(LS localizedString) {
		return _activityHelper.getString(localizedString);
	}

	@Override
	public void setTitle(LS title) {
		_activityHelper.setTitle(title);
	}

	@Override
	public void setCompositeTitle(CompositeTitle title) {
		_activityHelper.setCompositeTitle(title);
	}

	@Override
	public boolean isActivityResumed() {
		return _activityHelper.isActivityResumed();
	}

	@Override
	public boolean isReadyForTaskResult() {
		return _activityHelper.isReadyForTaskResult();
	}

	@Override
	public boolean shouldHandleTaskResult(MibetroAsyncTask<?, ?> task) {
		return _activityHelper.shouldHandleTaskResult(task);
	}

	@Override
	public void onAfterHandledTaskResult(MibetroAsyncTask<?, ?> task) {
		_activityHelper.onAfterHandledTaskResult(task);
	}

	@Override
	protected final void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Skips the hook for an activity that has already called finish in onCreate.
		if (!isFinishing()) {
			onPostCreateImpl(savedInstanceState);
		}
	}

	protected void onPostCreateImpl(Bundle savedInstanceState) {
	}

	@Override
	protected final void onDestroy() {
		Log.i(TAG, "Destroying " + this);
		super.onDestroy();
		// Runs after super.onDestroy and whether or not the activity is finishing, so the hook
		// must not rely on live UI.
		onDestroyUnsafe();
	}

	protected void onDestroyUnsafe() {
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (!isFinishing()) {
			onConfigurationChangedImpl(newConfig);
		}
	}

	protected void onConfigurationChangedImpl(Configuration newConfig) {
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishing returns false; otherwise a true from the subclass hook wins, and only an
		// unhandled key falls back to the framework. onKeyUp and onSearchRequested follow the same
		// chain.
		return isFinishing() ? false : onKeyDownImpl(keyCode, event) ? true : super.onKeyDown(keyCode, event);
	}

	protected boolean onKeyDownImpl(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		return isFinishing() ? false : onKeyUpImpl(keyCode, event) ? true : super.onKeyUp(keyCode, event);
	}

	protected boolean onKeyUpImpl(int keyCode, KeyEvent event) {
		return false;
	}


	@Override
	public final void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);

		if (!isFinishing()) {
			onOptionsMenuClosedImpl(menu);
		}
	}

	protected void onOptionsMenuClosedImpl(Menu menu) {
	}

	@Override
	public final boolean onSearchRequested() {
		return isFinishing() ? false : onSearchRequestedImpl() ? true : super.onSearchRequested();
	}

	protected boolean onSearchRequestedImpl() {
		return false;
	}
}
