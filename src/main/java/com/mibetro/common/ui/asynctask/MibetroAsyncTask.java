/*
 * Base for a UI-bound background task that a TaskQueue starts through startTask after
 * initTargetActivity has set its target activity. makeBackgroundJob runs on a platform AsyncTask
 * worker thread, and its result or exception is wrapped. Back on the UI thread, that outcome goes
 * to handleException, handleCancel or handleResult, and the task then dequeues itself, which
 * starts the next queued task. Progress is shown through the queue at start, or 500 ms later if
 * display at start was turned off, and at most once per task. The target activity and the progress
 * flags are shared across threads under one private lock.
 */
package com.mibetro.common.ui.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.mibetro.common.ErrorReporter;
import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.UserFriendlyException;
import com.mibetro.common.jcservice.OfflineException;
import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.core.AsyncTaskResult;
import com.mibetro.common.ui.core.MibetroActivity;
import com.mibetro.common.ui.datasources.DataSource;
import com.mibetro.common.ui.datasources.DataSourceLoader;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.dialogs.ErrorDialog;
import com.mibetro.common.ui.dialogs.ForcedLogoutDialog;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.jcservice.LoginFailureException;
import com.mibetro.corrigonet.queue.ServerFailureException;

/** Background call. */
public abstract class MibetroAsyncTask<ActivityT extends MibetroActivity, Result> implements TaskProgressDisplay {

    protected final String TAG = Tools.getShortClassName(this);

    /** Used for naming background threads */
    private static int _counter = 0;

    /**
     * Guards the target activity, the progress flags, the UI handler and the queue, which are
     * touched from the worker thread, the UI thread and the queue.
     */
    private final Object _lock = new Object();

    /** Dialog message for progress dialog. */
    private LS _progressMessage;
    /** The activity to which task should be attached */
    private ActivityT _targetActivity;

    private Context _androidContext;

    private MibetroContext _mibetroContext;

    /**
     * Created per task instance, so its record of loaded data sources covers only this task's run.
     */
    private final DataSourceLoadingContext _dataSourceLoadingContext = new InternalDataSourceLoadingContext(this);

    private int _taskNumber;

    /**
     * True from onPreExecute until onPostExecute has handled the outcome; every progress display
     * path checks it.
     */
    private boolean _isInProgress = false;

    /**
     * Set once progress is shown and never cleared; TaskQueue.dequeueTask reads it to decide
     * whether to hide progress.
     */
    private boolean _progressWasShown = false;

    /**
     * Cleared by dontShowProgressUIOnStart so onStartProgress shows nothing; showProgressUI sets
     * it again.
     */
    private boolean _needShowProgress = true;

    /**
     * When false, no progress is ever shown for this task, whatever the other flags say.
     */
    private final boolean _progressUIEnabled;

    /**
     * Created in startTask on the calling thread, so startTask must run on a thread with a Looper,
     * normally the UI thread, for the posted progress work to run there.
     */
    private Handler _uiHandler;

    /**
     * Null until startTask; while it is null, showProgressUIImpl shows nothing.
     */
    private TaskQueue _queue = null;

    public MibetroAsyncTask(LS message, boolean progressUIEnabled) {
        _progressMessage = message;
        _progressUIEnabled = progressUIEnabled;
    }

    public MibetroAsyncTask(AsyncTaskKind kind) {
        // Progress UI stays enabled here; only the two-argument constructors can turn it off.
        this(kind.getUiText());
    }

    public MibetroAsyncTask(AsyncTaskKind kind, boolean progressUIEnabled) {
        this(kind.getUiText(), progressUIEnabled);
    }

    public MibetroAsyncTask(int progressMessageResId) {
        this(LS.fromResId(progressMessageResId), true);
    }

    public MibetroAsyncTask(LS progressMessage) {
        this(progressMessage, true);
    }

    public void setTaskNumber(int taskNumber) {
        _taskNumber = taskNumber;
    }

    public int getTaskNumber() {
        return _taskNumber;
    }

    // region Public methods (should be visible in GUI code)

    @Override
    public final void setProgressMessage(LS progressMessage)
    {
        // Callable from either thread; the new text reaches the display only while the task runs,
        // by way of a post to the UI handler.
        _progressMessage = progressMessage;

        updateProgressMessage();
    }

    /** Base context, which can be used to create ui elements/retrieve resources. Available both from background thread and UI */
    protected final Context getAndroidContext() {
        return _androidContext;
    }

    protected final MibetroContext getContext() {
        return _mibetroContext;
    }

    protected final ActivityT getTargetActivity() {
        // Read under the lock because switchTargetActivity may replace the activity from another
        // call path while it is being read.
        synchronized (_lock) {
            return _targetActivity;
        }
    }
    // endregion

    // region Activity attach/detach methods

    /** Init target Activity. Allowed only before task start */
    @SuppressWarnings("unchecked") public final void initTargetActivity(ActivityT activity) {

        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        }
        synchronized (_lock) {
            // Both contexts come from this activity and are kept; switchTargetActivity later
            // replaces only the activity, not these contexts.
            _targetActivity = activity;
            _androidContext = activity.getBaseContext();
            _mibetroContext = activity.getContext();
        }
    }

    /** Change target Activity. */
    @SuppressWarnings("unchecked") public final void switchTargetActivity(ActivityT newActivity) {

        synchronized (_lock) {
            if (newActivity == null) {
                throw new IllegalArgumentException("newActivity is null");
            }

            // Needs an activity already set by initTargetActivity, and the replacement must be of
            // exactly the same class, not a subclass.
            if (newActivity.getClass() != _targetActivity.getClass()) {
                throw new IllegalArgumentException("newActivity class '" + newActivity.getClass().getSimpleName() +
                        "' is different from '" + _targetActivity.getClass().getSimpleName() + "'.");

            }
            _targetActivity = newActivity;
        }
    }
    // endregion

    // region Private methods

    final void startTask(TaskQueue queue) {
        // 1. preparing
        if (queue == null) {
            throw new IllegalArgumentException("queue is null");
        }
        synchronized (_lock) {
            if (_targetActivity == null) {
                throw new IllegalArgumentException("_targetActivity is null at execute");
            }
            _uiHandler = new Handler();
            // Keeping the queue lets onPostExecute dequeue this task and lets showProgressUIImpl
            // show progress through it.
            _queue = queue;
        }

        // 2. creating and executing task
        new AsyncTask<Void, Void, AsyncTaskResult<Result>>() {
            @Override protected AsyncTaskResult<Result> doInBackground(Void... params) {
                // Names worker threads AT00 to AT99 in turn; for example, the 101st task started
                // runs on a thread named AT00.
                int counter = _counter; _counter = (_counter + 1) % 100;
                Thread.currentThread().setName(String.format("AT%02d", counter));

                Log.d(TAG, "Starting AsyncTask " + MibetroAsyncTask.this + " '" +
                        _mibetroContext.getString(_progressMessage) + "'");

                AsyncTaskResult<Result> result;
                // Any exception from the job is caught and carried in the result, so it is handled
                // on the UI thread in onPostExecute instead of being thrown on the worker thread.
                try {
                    result = new AsyncTaskResult<Result>(makeBackgroundJob());
                } catch (Exception anyError) {
                    result = new AsyncTaskResult<Result>(anyError);
                }
                return result;
            }

            protected void onPreExecute() {
                synchronized (_lock) {
                    _isInProgress = true;

                    // if this task is not quick then after 500 ms show ui progress
                    _uiHandler.postDelayed(new Runnable() {
                        public void run() {
                            showProgressUI();
                        }
                    }, 500);

                    // onStartProgress shows progress at once unless dontShowProgressUIOnStart was
                    // called; in that case the delayed post above shows it if the task is still
                    // running.
                    if (_targetActivity != null) {
                        onStartProgress(_targetActivity);
                    }
                }
            }

            protected void onPostExecute(AsyncTaskResult<Result> result) {
                try {
                    synchronized (_lock) {
                        if (result.getException() != null) {
                            final Exception e = result.getException();
                            // Server, login and offline failures are not saved by the error
                            // reporter, but every exception still goes to handleException.
                            if (!(e instanceof ServerFailureException ||
                                  e instanceof LoginFailureException || e instanceof OfflineException )) {
                                ErrorReporter errReporter = new ErrorReporter(_androidContext);
                                errReporter.saveAsyncTaskException(e);
                            }
                            handleException(e, _targetActivity);
                        }
                        else if (isCancelled()) {
                            handleCancel();
                        } else {
                            // If the activity cannot take a result now, the result is dropped and
                            // the task is handled as cancelled.
                            if (_targetActivity.isReadyForTaskResult()) {
                                Result realResult = result.getResult();
                                //noinspection unchecked
                                handleResult(realResult, _targetActivity);
                                _targetActivity.onAfterHandledTaskResult(MibetroAsyncTask.this);
                            } else {
                                Log.d(TAG, "Attempt to deliver result to not resumed activity  - handle task as cancelled");
                                handleCancel();
                            }
                        }
                        // Cleared before dequeueing, so a delayed progress post that runs later
                        // finds the task finished and shows nothing.
                        _isInProgress = false;

                        if(null != _queue) {
                            // Dequeuing hides this task's progress if it was shown and starts the
                            // next queued task, still inside this task's lock.
                            _queue.dequeueTask(MibetroAsyncTask.this);
                        }
                    }
                } catch (RuntimeException e) {
                    // Errors from the handlers are logged together with the task and rethrown, so
                    // they still surface on the UI thread.
                    Log.e(TAG, "onPostExecute failed for " + MibetroAsyncTask.this, e);
                    throw e;
                }
            }
        }.execute();
    }
    // endregion

    protected void handleException(Exception e, ActivityT target) {

        // Each branch shows one dialog on the current target activity; the checks run in order, so
        // an exception that matches several types takes the first matching branch.
        Log.e(TAG, "Default error handling:", e);

        if (e instanceof UserFriendlyException) {
            getTargetActivity().showDialog(new ErrorDialog(LS.fromResId(R.string.Cmn_DlgTitle_Error), 
                                                           ((UserFriendlyException) e).getFriendlyMessage(), false));
        } else if (e instanceof LoginFailureException) {
            Log.i(TAG, "Showing forced logout for " + e);
            getTargetActivity().showDialog(new ForcedLogoutDialog((LoginFailureException) e));
        } else if (e instanceof OfflineException) {
            OfflineException oe = (OfflineException) e;
            getTargetActivity().showDialog(new ErrorDialog(oe.getGuiMessage(), false));
        } else if (e instanceof ServerFailureException) {
            ServerFailureException serverEx = (ServerFailureException) e;
            String description = getContext().getString(serverEx.getShortCodeDescription());
            LS title;
            LS body;
            // When Tools.isEmpty reports the localized short description as empty, a generic short
            // server-error title is used; the body is the same code description in both cases.
            if(Tools.isEmpty(description)) {
                title = LS.fromResId(R.string.Error_Msg_ServerErrorShort);
                body = serverEx.getCodeDescription(null);
            } else {
                title = LS.fromString(description);
                body = serverEx.getCodeDescription(null);
            }
            getTargetActivity().showDialog(new ErrorDialog(title, body, true));
        } else {
            // Other exceptions show a generic message followed by a colon, a line break and the
            // exception's toString text.
            getTargetActivity().showDialog(new ErrorDialog(LS.fromResId(R.string.Cmn_DlgTitle_Error), LS.concat(LS.fromResId(R.string.Cmn_Error_AsyncTask), LS.fromString(":\n" + e)), false));
        }
    }

    protected final void error(LS dlgMessage) {
        // Shows a plain error dialog with the standard error title on the current target activity,
        // for use by subclass handlers.
        getTargetActivity().showDialog(new ErrorDialog(LS.fromResId(R.string.Cmn_DlgTitle_Error), dlgMessage, false));
    }

    // region Override
    protected void handleCancel() {
        Log.d(TAG, "AsyncTask " + this + " was cancelled.");
    }

    protected abstract Result makeBackgroundJob() throws Exception;

    protected abstract void handleResult(Result result, ActivityT targetActivity);
    // endregion

    /** Override to implement progress creating. */
    public void onStartProgress(ActivityT activity) {
        // Called from onPreExecute under the lock; an override that skips this call leaves
        // progress to the delayed showProgressUI.
        showProgressUIImpl();
    }

    /** Call to prevent calling {@link #showProgressUI} in onStartProgress */
    protected final void dontShowProgressUIOnStart() {
        synchronized (_lock) {
            // Allowed only before the task starts; DeletegatedUIActionAsyncTask calls it from its
            // constructors.
            if(isInProgress()) {
                throw new IllegalStateException("AsyncTask " + this + " is already in progress");
            }
            _needShowProgress = false;
        }
    }

    /** If this task was not cancelled using dontShowProgressUIOnStart call this method to display progress */
    protected final void showProgressUI() {
        // Set even when the method returns early, so calling it before start makes onStartProgress
        // show progress at once.
        _needShowProgress = true;
        if (!isInProgress() || getTargetActivity() == null) {
            return;
        }
        // Posted to the UI handler, so callers on the worker thread, such as
        // InternalDataSourceLoadingContext.sendMessageOnline, can request progress.
        _uiHandler.post(new Runnable() {
            public void run() {
                showProgressUIImpl();
            }
        });
    }

    private void showProgressUIImpl() {
        synchronized (_lock) {
            // All five conditions must hold; _progressWasShown makes the display at start, the 500
            // ms post and any later showProgressUI call show progress at most once.
            if (isInProgress() && _progressUIEnabled && _needShowProgress && !_progressWasShown && _queue!=null) {
                _progressWasShown = true;
                _queue.showProgress(_mibetroContext.getString(_progressMessage));
            }
        }
    }

    private void updateProgressMessage() {
        // Before start or after finish, the new message is only stored; showProgressUIImpl uses it
        // the next time progress is shown.
        if (!isInProgress() || getTargetActivity() == null) {
            return;
        }
        _uiHandler.post(new Runnable() {
            public void run() {
                synchronized (_lock) {
                    _queue.updateProgressMessage(_mibetroContext.getString(_progressMessage));
                }
            }
        });
    }

    public boolean isProgressWasShown() {
        synchronized (_lock) {
            return _progressWasShown;
        }
    }

    public boolean isInProgress() {
        synchronized (_lock) {
            return _isInProgress;
        }
    }

    public <DataSourceT extends DataSource<?>> void loadDataSource(DataSourceT dataSource,
                DataSourceLoader<DataSourceT> dataLoader) throws Exception {
        // The loader receives this task's loading context rather than the shared MibetroContext.
        dataLoader.loadData(dataSource, _dataSourceLoadingContext);
    }

    final DataSourceLoadingContext getDataSourceLoadingContext() {
        return _dataSourceLoadingContext;
    }

    /** Should be implemented in subclasses which doa dat loading by data sources and don't want to attach to listener */
    public boolean isBlockedByTask(MibetroAsyncTask task) {
        // TaskQueue.enqueueTask drops a new task when this returns true for a queued task of the
        // same activity; by default nothing blocks.
        return false;
    }

    @Override
    public String toString() {
        // TaskQueue logs this text when enqueuing and when it throws on a queue state error.
        return getClass().getName() + " {" +
                "_dialogMessage='" + LS.toDebugString(_progressMessage) + '\'' +
                ", _targetActivity=" + _targetActivity +
                ", _taskNumber=" + _taskNumber +
                '}';
    }
}
