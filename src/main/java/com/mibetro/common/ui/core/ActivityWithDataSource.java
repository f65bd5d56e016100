package com.mibetro.common.ui.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import com.mibetro.common.Log;
import com.mibetro.common.serialization.BundleReader;
import com.mibetro.common.serialization.BundleWriter;
import com.mibetro.common.ui.asynctask.MibetroAsyncTask;
import com.mibetro.common.ui.datasources.DataSource;
import com.mibetro.common.ui.datasources.DataSourceLoader;
import com.mibetro.common.ui.datasources.DataSourceLoadingTask;
import com.mibetro.common.ui.datasources.DefaultDataSourceLoader;
import com.mibetro.common.ui.datasources.IDataHolder;

/**
 * Base Activity with a data source.
 *
 * @param <DataSourceT> the data source the activity is using
 * @param <DataHolderT> the data holder the data source is using
 */
public abstract class ActivityWithDataSource<DataSourceT extends DataSource<? extends DataHolderT>, DataHolderT extends IDataHolder> extends BaseActivity {

	/**
	 * Key to store/retrieve data source to/from Intent.
	 */
	public static final String DATASOURCE_INTENT_KEY = "data_source";

	/**
	 * Key to store/restore data holder.
	 */
	protected final static String STATE_KEY_DATA_HOLDER = "dataHolder";

	public enum LoadMode {
		/**
		 * Default mode defined by data source.
		 */
		REGULAR,
		/**
		 * In this mode cached data will not be used.
		 */
		FORCED,
		/**
		 * In this mode loading is executed as a background task.
		 */
		BACKGROUND
	}
	
	private final Handler _uiThreadHandler = new Handler();
	private DataSourceT _dataSource;
	private MibetroAsyncTask _okResultAfterDataSourceTask;

	private InterruptionResult _interruptionResult = InterruptionResult.Continue;

	protected enum InterruptionResult {
		Continue,
		Stop;
	}

	private ActivityState _activityState = ActivityState.FORWARD;
	private boolean _isFirstFillUIAfterStart = true;
	private boolean _isFirstFillUIPersistent = true;

	protected ActivityWithDataSource() {
		super(false);
	}

	@Override
	protected void onBeforeCreateImpl(Bundle bundle) {
		super.onBeforeCreateImpl(bundle);
		_interruptionResult = InterruptionResult.Continue;
		init(getIntent());

		_dataSource = createDataSource(getIntent());
		if (bundle != null) {
			_activityState = ActivityState.RESTORE;
			boolean res = restoreSavedStateIndex(bundle);
			if (!res) {
				// A saved bundle must always carry a saved state index here; a false result means
				// the state cannot be matched, so creation fails loudly instead of running with a
				// half-restored activity.
				throw new IllegalStateException("Unexpectedly restoreSavedStateIndex in onCreate returned false");
			}
			// Runs after createDataSource, so a restored data source is compared against the
			// freshly created one and only replaces it when it is newer.
			callRestoreDataState(bundle);
		}
	}

	@Override
	protected void onAfterCreateImpl(Bundle bundle) {
		super.onAfterCreateImpl(bundle);

		updateTitle();

		createUI();

		if (ActivityState.FORWARD == _activityState) {
			// Only a fresh creation may be interrupted; restored activities always continue.
			_interruptionResult = shouldInterruptPostFirstCreate();
			if (_interruptionResult == InterruptionResult.Stop) {
				Log.d(TAG, "Stopping onCreate because of interruption");
			}
		}
	}

	/**
	 * Creates all activity UI objects and assign them listeners.
	 */
	protected abstract void createUI();

	/**
	 * Resets first fill UI flag.
	 */
	@Override
	protected void onPauseUnsafe() {
		super.onPauseUnsafe();
		// Each pause clears a Stop set by an interrupted OK result, so only the resume right after
		// it is skipped.
		_interruptionResult = InterruptionResult.Continue;
		resetFirstFillUIAfterStart();
	}

	protected abstract DataSourceT createDataSource(Intent intent);

	/**
	 * Is intended to fill the activity in with parameters which may affect behavior of the activity.
	 */
	protected void init(Intent intent) {
		// Implement in subclasses
	}

	public final DataSourceT getDataSource() {
		return _dataSource;
	}

	protected DataHolderT getDataHolder() {
		return getDataSource().getDataHolder();
	}

	/**
	 * Sets data source.
	 */
	public final void setDataSource(DataSourceT dataSource) {
		if (_dataSource != dataSource) {
			Log.d(TAG, "Replace " + _dataSource + " with " + dataSource);
		}
		_dataSource = dataSource;
		// Data is read and alerts enabled only for an already loaded source; an unloaded one is
		// handled later by onResumeImpl.
		if (_dataSource.isLoaded()) {
			readDataFromDataSource(dataSource);
			markReadyForAlerts();
		}
	}

	protected void readDataFromDataSource(DataSourceT dataSource) {
		// Implement this method in subclasses
	}

	/**
	 * Takes over the data source and the pending OK result task from the previous activity.
	 *
	 * @param baseActivity activity
	 */
	@Override
	protected void copyStateFromPreviousActivity(BaseActivity baseActivity) {
		super.copyStateFromPreviousActivity(baseActivity);
		ActivityWithDataSource<DataSourceT, DataHolderT> previousActivity = (ActivityWithDataSource<DataSourceT, DataHolderT>) baseActivity;

		DataSourceT dataSource = previousActivity.getDataSource();
		// Carried over so a fill already done in the previous activity does not force focus again.
		_isFirstFillUIPersistent = previousActivity._isFirstFillUIPersistent;
		Log.d(TAG, "Use previous dataSource " + dataSource + " loading = " + dataSource.isInProgress() +
				"; loaded = " + dataSource.isLoaded() + "; _isFirstFillUIPersistent = " + _isFirstFillUIPersistent);
		setDataSource(dataSource);
		// A task pending in the previous activity moves here and runs on this activity's next
		// fill.
		_okResultAfterDataSourceTask = previousActivity._okResultAfterDataSourceTask;
	}

	/**
	 * By default activities which return back to this activity should load the data source.
	 *
	 * @return true if data source shall be always loaded when activity is being resumed.
	 */
	protected boolean isEnforceLoadOnBack() {
		return true;
	}

	/**
	 * Loads the data source if it is not loaded yet or the activity is returned to;
	 * otherwise refills all UI objects with the loaded data.
	 */
	@Override
	public final void onResumeImpl() {
		super.onResumeImpl();
		if (InterruptionResult.Stop == _interruptionResult) {
			Log.d(TAG, "Stop resuming because it is prohibited");
			return;
		}

		// The && binds tighter than ||, so an unloaded source always loads, while a loaded one
		// reloads only on return from another activity and only when isEnforceLoadOnBack allows
		// it.
		boolean shouldLoad = _dataSource.isNotLoaded() || ActivityState.BACKWARD == _activityState && isEnforceLoadOnBack();
		if (shouldLoad) {
			// A load already in flight is not started twice; its completion is left to fill the
			// UI.
			if (!_dataSource.isInProgress()) {
				loadDataAndUpdateUI(LoadMode.REGULAR);
				return;
			}
			Log.i(TAG, "Skip resume because DataSource is loading " + _dataSource);
		}

		//If the DataSource was preloaded in a previous Activity, rebuild the UI
		if (_dataSource.isLoaded()) {
			Log.i(TAG, "onResume: DataSource is loaded and state is " + _activityState);
			onFillUI();
			// Alerts are marked ready only when no reload was wanted; after a skipped reload they
			// wait for that load to finish.
			if (!shouldLoad) {
				markReadyForAlerts();
			}
		}
	}

	protected InterruptionResult shouldInterruptPostFirstCreate() {
		return InterruptionResult.Continue;
	}

	@Override
	protected void onOkResultInterruptedLoading() {
		super.onOkResultInterruptedLoading();
		_interruptionResult = InterruptionResult.Stop;
	}

	/**
	 * Indicates if UI has not been filled in yet, including fills before the activity state was saved and restored.
	 */
	protected final boolean isFirstFillUIPersistent() {
		return _isFirstFillUIPersistent;
	}

	/**
	 * Indicates if UI has not been filled in since the activity was last paused.
	 */
	protected final boolean isFirstFillUIAfterStart() {
		return _isFirstFillUIAfterStart;
	}

	public final void resetFirstFillUIAfterStart() {
		_isFirstFillUIAfterStart = true;
	}

	/**
	 * Fills all UI objects with data in the data source. This method calls onFillUI in inherited classes.
	 */
	public final void onFillUI() {

		if (!_dataSource.isLoaded()) {
			throw new IllegalStateException("DataSource " + _dataSource + " is not loaded in onFillUI");
		}
		// Fills requested while paused are dropped; onResumeImpl fills again once the activity is
		// resumed, which also runs any pending OK result task.
		if (!isActivityResumed()) {
			Log.i(TAG, "Skip fill UI for " + this + " because activity is not resumed.");
			return;
		}
		onFillUI(_dataSource.getDataHolder());

		// The OK result task waits until the first fill after loading, so it sees loaded data, and
		// is cleared so it runs only once.
		if (null != _okResultAfterDataSourceTask) {
			Log.i(TAG, "Starting delayed OK Result task " + _okResultAfterDataSourceTask);
			executeTask(_okResultAfterDataSourceTask);
			_okResultAfterDataSourceTask = null;
		}

		if (isFirstFillUIPersistent()) {
			View viewToFocus = getViewToFocus(_dataSource.getDataHolder());
			if (viewToFocus != null) {
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				// Guarded by the persistent flag, which survives saved state, so focus and the
				// soft keyboard are not forced again after a rotation.
				viewToFocus.requestFocus(); //don't request focus after app rotation
			}
		}

		// Both flags are cleared only after a fill has actually run; an early return above leaves
		// them set.
		_isFirstFillUIPersistent = false;
		_isFirstFillUIAfterStart = false;
	}

	protected View getViewToFocus(DataHolderT dataHolder) {
		return null;
	}

	/**
	 * Fills all UI objects with data in the data holder.
	 * This method should be overriden by inherited classes.
	 *
	 * @param dataHolder data to read before filling ui
	 */
	protected void onFillUI(DataHolderT dataHolder) {
		Log.d(TAG, "Activity '" + getTitle() + "' " + _activityState.toString());
		updateTitle();
		getActionBarWrapper().invalidate();
	}

	private void updateTitle() {
		TitleProvider<? super DataHolderT> titleProvider = getTitleProvider();
		if (titleProvider != null) {
			// Before the source is loaded the title comes from the provider without data.
			setCompositeTitle((_dataSource != null && _dataSource.isLoaded()) ? titleProvider.getScreenTitle(getContext(), _dataSource.getDataHolder()) : titleProvider.getScreenTitle(getContext()));
		}
	}

	protected abstract TitleProvider<? super DataHolderT> getTitleProvider();

	@Override
	public final void loadDataAndUpdateUI() {
		loadDataAndUpdateUI(LoadMode.REGULAR);
	}

	/**
	 * Loads the data source with a default data source loader chosen by the load mode.
	 *
	 * @param loadMode data loading mode which will control the loading loader
	 */
	public final void loadDataAndUpdateUI(final LoadMode loadMode) {
		prepareDataSourceForLoading(_dataSource);
		// Only FORCED bypasses cached data; BACKGROUND selects the executor, not the loader.
		DataSourceLoader<DataSourceT> dataLoader = new DefaultDataSourceLoader<DataSourceT>(loadMode == LoadMode.FORCED);
		loadDataAndUpdateUI(dataLoader, loadMode == LoadMode.BACKGROUND);
	}

	public final void loadDataAndUpdateUI(DataSourceLoader<DataSourceT> dataLoader) {
		loadDataAndUpdateUI(dataLoader, false);
	}

	/**
	 * Loads the data source with the specified data source loader using the DataSourceLoadingTask.
	 * The data source loader should be specified by the user. When the data loading is
	 * completed, refresh all screen in onFillUI method.
	 */
	public final void loadDataAndUpdateUI(DataSourceLoader<DataSourceT> dataLoader, boolean inBackground) {
		final MibetroAsyncTask<ActivityWithDataSource<DataSourceT, DataHolderT>, DataSourceT> task = new DataSourceLoadingTask<>(_dataSource, dataLoader);
		if (inBackground) {
			executeBackgroundTask(task);
		} else {
			executeTask(task);
		}
	}

	/**
	 * Rebuilds UI on the main thread
	 */
	public final void rebuildUI() {
		performOnUiThread(new Runnable() {
			public void run() {
				onFillUI();
			}
		});
	}

	/**
	 * Performs the specified task on the UI thread. If the current thread is not UI thread,
	 * uses _uiThreadHandler to do the task. Otherwise executes the task immediately.
	 *
	 * @param uiThreadTask task to be executed on UI thread.
	 */
	protected final void performOnUiThread(Runnable uiThreadTask) {
		// Compares with the main looper's thread; if called on the UI thread the task runs
		// synchronously before this method returns.
		if (Thread.currentThread() == this.getMainLooper().getThread()) {
			uiThreadTask.run();
		} else {
			// The Handler was created on the thread that built the activity, so posted tasks run
			// on that thread's looper.
			_uiThreadHandler.post(uiThreadTask);
		}
	}

	/**
	 * Additional common actions that will be performed by all activities that load data source
	 * before being loading the data source. It can be overriden in inherited activities.
	 */
	protected void prepareDataSourceForLoading(DataSourceT dataSource) {
		//do nothing by default
	}

	@Override
	protected void saveDataState(BundleWriter writer) {
		super.saveDataState(writer);

		writer.putBoolean("isFirstFillUIPersistent", _isFirstFillUIPersistent);
		writer.putMibetroParcelable("dataSource", _dataSource);
	}

	/**
	 * Restores data source and loading state from bundle
	 */
	@Override
	protected void restoreDataState(BundleReader reader) {
		super.restoreDataState(reader);
		_activityState = ActivityState.RESTORE;
		_isFirstFillUIPersistent = reader.getBoolean("isFirstFillUIPersistent");
		DataSourceT restoredDataSource = (DataSourceT) reader.getMibetroParcelable("dataSource");

		if (_dataSource == restoredDataSource) {
			Log.d(TAG, "Skip restore DataSource state because it the same as current data source.");
		} else if (!_dataSource.isInProgress() && restoredDataSource.getLoadedTimestamp() > _dataSource.getLoadedTimestamp()) {
			Log.d(TAG, "Restoring DataSource state " + _dataSource);
			_dataSource = restoredDataSource;
		} else {
			Log.d(TAG, "Skip restore DataSource state because it is already loaded or loading: " + _dataSource +
					" loading = " + _dataSource.isInProgress() + "; loaded = " + _dataSource.isLoaded() +
					"; restored timestamp = " + restoredDataSource.getLoadedTimestamp() + "; original timestamp = " + _dataSource.getLoadedTimestamp());
		}
	}

	/**
	 * Handles activity result. Performs following actions:
	 * 1) {@link com.mibetro.common.ui.core.BaseActivity#onActivityResultImpl}
	 * 2) If RESULT_OK then {@link #onOkResult(int, android.content.Intent)}
	 */
	@Override
	protected void onActivityResultImpl(int requestCode, int resultCode, Intent data) {
		super.onActivityResultImpl(requestCode, resultCode, data);

		// Any activity result, OK or not, marks a return, so the next resume may reload per
		// isEnforceLoadOnBack.
		_activityState = ActivityState.BACKWARD;

		if (Activity.RESULT_OK == resultCode) {
			onOkResult(requestCode, data);
		}
	}

	@Override
	public <Result, ActivityT extends MibetroActivity> void executeTask(MibetroAsyncTask<ActivityT, Result> task) {
		// Only logs; the task still runs even if the data source is not loaded.
		if (_dataSource.isNotLoaded() && !(task instanceof DataSourceLoadingTask)) {
			Log.e(TAG, "You shouldn't executeTask on an activity a non-loaded data source. " + task);
		}
		super.executeTask(task);
	}

	protected final void scheduleDelayedTaskFromOnOkResult(MibetroAsyncTask delayedTask) {
		if (null == delayedTask) {
			throw new IllegalArgumentException("delayedTask is null");
		} else if (null != _okResultAfterDataSourceTask) {
			throw new IllegalStateException("_okResultAfterDataSourceTask is not null");
		}
		Log.i(TAG, "Schedule delayed OK Result task " + delayedTask);
		_okResultAfterDataSourceTask = delayedTask;
	}

	protected void onOkResult(int requestCode, Intent data) {
		//Do nothing by default
	}

	@Override
	protected boolean canCreateMenu() {
		// No menu is built until data is loaded, so onPrepareOptionsMenu can read the data holder.
		return _dataSource.isLoaded();
	}

	@Override
	protected final void onPrepareOptionsMenu() {
		super.onPrepareOptionsMenu();

		onPrepareOptionsMenu(getDataHolder());
	}

	protected void onPrepareOptionsMenu(DataHolderT dataHolder) {

	}
}
