/*
 * Couples one activity to the shared application context: it drives the activity's lifecycle
 * hooks, and shows dialogs, a progress dialog and queued background alerts. It also numbers the
 * activity's tasks so stale results can be filtered. The activity forwards onCreate, onResume,
 * onPause and the save and restore callbacks here, and the helper's state depends on that order.
 * onCreate must run first because later calls read _context and _alertManager. Only a top-level
 * activity (no Mibetro parent) owns the alert receiver and the dialogs; a child hands progress
 * calls up to its parent. While the activity is paused, the persistent dialog and the progress
 * dialog are kept and shown again on resume.
 */
package com.mibetro.common.ui.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.mibetro.common.Log;
import com.mibetro.common.localization.LS;
import com.mibetro.common.queue.IMessageManager;
import com.mibetro.common.queue.MessageManager;
import com.mibetro.common.serialization.BundleReader;
import com.mibetro.common.serialization.BundleWriter;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.SerializationUtils;
import com.mibetro.common.ui.actionbar.ActionBarWrapper;
import com.mibetro.common.ui.actionbar.ActionBarWrapper2x;
import com.mibetro.common.ui.actionbar.ActionBarWrapper4x;
import com.mibetro.common.ui.actionbar.ActionBarWrapperSupport;
import com.mibetro.common.ui.asynctask.AsyncTasksQueue;
import com.mibetro.common.ui.asynctask.BackgroundTasksQueue;
import com.mibetro.common.ui.asynctask.MibetroAsyncTask;
import com.mibetro.common.ui.delegatedactions.CompoundNavigation;
import com.mibetro.common.ui.dialogs.AbstractPersistentDialog;
import com.mibetro.common.ui.dialogs.ErrorDialog;
import com.mibetro.common.ui.dialogs.ForcedLogoutDialog;
import com.mibetro.common.ui.dialogs.ServerAlertDialog;
import com.mibetro.common.ui.lifecycle.LifeCycleActivityLauncher;
import com.mibetro.common.utils.AndroidVersion;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.alert.AlertManager;
import com.mibetro.corrigonet.alert.AlertTypes;
import com.mibetro.corrigonet.alert.BaseAlert;

public final class MibetroActivityHelper<ActivityT extends Activity & MibetroActivity> {
    private static final String STATE_KEY_PERSISTENT_DIALOG = "persistentDialog";
    private static final String STATE_KEY_TASK_COUNTER = "taskCounter";
    public static final String ADDRESSED_ACTION_KEY = "resultAction";

    private final ActivityT _activity;

    /**
     * Kept across pause and in saved state, so it can be rebuilt after a pause or restore; cleared
     * only when the user cancels its dialog or the persistent dialog reports its own dismissal.
     */
    private AbstractPersistentDialog<? super ActivityT> _persistentDialog;
    private ProgressDialog _progressDialog;
    /**
     * The Android dialog currently on screen, or null; while it is non-null, background alerts are
     * held back.
     */
    private Dialog _dialog;

    /**
     * Set through setReadyForAlerts and reset to false on every effective pause, so the activity
     * must opt in again after each resume.
     */
    private volatile boolean _isReadyForAlerts;
    private volatile boolean _isActivityResumed;
    /**
     * Stays true through an ordinary pause and turns false only when onPause finds the activity
     * finishing.
     */
    private volatile boolean _isReadyForTaskResult;

    private ActionBarWrapper _actionBarWrapper;

    /**
     * Null until onCreate runs; isLoggedIn and the progress updater dereference it.
     */
    private MibetroContext _context;
    private AlertManager _alertManager;

    private final String TAG;
    //The following two members used to make sure results of the tasks executed by this activity
    // are not sent again to the activity that may be inadvertently started.
    private int _nextTaskCounter = 0;
    private int _lastHandledTaskNumber = 0;

    public MibetroActivityHelper(ActivityT activity) {
        _activity = activity;
        TAG = _activity.getClass().getSimpleName() + " Helper";
    }

    public boolean isLoggedIn() {
        return _context.isLoggedIn();
    }

    /**
     * Shows at most one alert per call and only when every gate passes: DB created, alert manager
     * present, ready for alerts, no dialog already showing, and logged in. The forced-logout
     * dialog is tried before the login check, so it can appear while logged out.
     */
    private void showBackgroundAlert(boolean fromBroadcast) {
        if (!getContext().getDBHelper().isCreated()) {
            Log.i(TAG, "Skip showBackgroundAlert as DB is not initialized yet.");
            return;
        }

        if (_alertManager == null) {
            Log.i(TAG, "Skip showBackgroundAlert as _alertManager == null.");
            return;
        }

        if (!isReadyForAlerts()) {
            Log.i(TAG, "Skip showBackgroundAlert as active isn't ready for alerts");
            return;
        }

        if (_dialog != null) {
            Log.i(TAG, "Skip showBackgroundAlert as we have active alert");
            return;
        }

        Log.i(TAG, "showBackgroundAlert fromBroadcast" + fromBroadcast);
        if (_alertManager.getLogoutError() != null) {
            Log.i(TAG, "Showing forced logout dialog");
            showDialog(new ForcedLogoutDialog(_alertManager.getLogoutError()));
        }
        if (!isLoggedIn()) {
            Log.i(TAG, "Skip showBackgroundAlert as application is not logged in.");
            return;
        }


        BaseAlert nextAlert = _alertManager.next();
        Log.d(TAG, "showAlertDialog: " + nextAlert);
        // An alert already flagged as shown is not repeated.
        if (nextAlert == null || nextAlert.isWasShown())
            return;


        // Server and background errors are flagged as shown before the dialog opens, so a later
        // call does not show the same one again.
        if (nextAlert.getAlertType() == AlertTypes.SERVER_ERROR
                || nextAlert.getAlertType() == AlertTypes.BACKGROUND_ERROR) {
            _alertManager.markAsShown(nextAlert);
            showDialog(new ErrorDialog(nextAlert.getAlertTitle(),
                    LS.fromString(nextAlert.getText()), true));
            return;
        }

        // For a server alert the index is the count of unshown alerts minus one, e.g. 3 unshown
        // gives index 2; every other type uses 0.
        long messageIndex = nextAlert.getAlertType() == AlertTypes.SERVER_ALERT ?
                _alertManager.notShownCount() - 1 : 0;
        showDialog(new ServerAlertDialog(nextAlert, messageIndex));
    }

    private boolean isTopLevelActivity() {
        return ((MibetroActivity) _activity).getMibetroParent() == null;
    }

    /**
     * getActionBarWrapper runs before _context is assigned, and createActionBarWrapper does not
     * read it.
     */
    public void onCreate(Bundle savedInstanceState) {
        Log.logMemory(TAG, _activity + " onCreate");
        Log.logBattery(TAG, _activity);

        getContext().overrideLocale();
        getActionBarWrapper();
        _context = ((MibetroActivity) _activity).getContext();
        _alertManager = _context.getAlertManager();
    }

    /**
     * Marks the activity resumed before any dialog is shown, because showAlertDialog drops dialogs
     * while not resumed. Both global task queues are told of the resume whether or not the
     * activity is top-level.
     */
    public void onResume() {
        Log.logMemory(TAG, _activity + " onResume isReadyForAlerts=" + _isReadyForAlerts);
        Log.logBattery(TAG, _activity);

        _isReadyForTaskResult = true;
        _isActivityResumed = true;
        getContext().onActivityResumed();


        if (isTopLevelActivity()) {
            // Registered here and unregistered in onPause, under the same top-level condition, so
            // each resume is paired with one unregister.
            getAndroidContext().registerReceiver(_broadcastReceiver, _intentFilter);

            // should navigate if it's a top-level activity that is not Login activity
            if (!_context.isLoggedIn() && !(((MibetroActivity) _activity).isPreLoginActivity())) {
                getContext().logout();
                getContext().getLifeCycleActivitiesHelper().navigateToLogin((MibetroActivity) _activity);
            }

            if (_progressDialog != null)
                _progressDialog.show();

            // Rebuilds the persistent dialog that onPause dismissed; its saved dialog state was
            // stored in onPause.
            if (_persistentDialog != null)
                showDialog(_persistentDialog);
            showBackgroundAlert(false);
        }

        AsyncTasksQueue.getGlobalQueue().onActivityResume((MibetroActivity) _activity);
        BackgroundTasksQueue.getGlobalQueue().onActivityResume((MibetroActivity) _activity);
    }

    /**
     * The finishing check runs before the early return, so a finishing activity stops accepting
     * task results even if it was never resumed.
     */
    public void onPause() {
        Log.logMemory(TAG, _activity + " onPause");
        Log.logBattery(TAG, _activity);

        if (_activity.isFinishing())
            _isReadyForTaskResult = false;

        // Skipping here keeps unregisterReceiver from running without a matching registerReceiver.
        if (!_isActivityResumed) {
            Log.d(TAG, "Skip onPause because activity was never resumed.");
            return;
        }

        _isReadyForAlerts = false;
        _isActivityResumed = false;
        getContext().onActivityPaused();

        if (isTopLevelActivity()) {

            if (_progressDialog != null)
                _progressDialog.dismiss();

            if (_dialog != null) {
                // The state is captured before dismiss so the dialog can be restored with the same
                // content on resume.
                if (_persistentDialog != null)
                    _persistentDialog.setDialogState(_dialog.onSaveInstanceState());
                // Dismiss fires the dismiss listener, which clears _dialog but keeps
                // _persistentDialog, unlike a user cancel.
                _dialog.dismiss();
            }
            getAndroidContext().unregisterReceiver(_broadcastReceiver);
        }
        AsyncTasksQueue.getGlobalQueue().onActivityPause((MibetroActivity) _activity);
        BackgroundTasksQueue.getGlobalQueue().onActivityPause((MibetroActivity) _activity);
    }

    public void onRestoreData(BundleReader bundleReader) {
        // Store data from the state and modify member variables.
        //noinspection unchecked
        _persistentDialog = (AbstractPersistentDialog<? super ActivityT>) bundleReader.getMibetroParcelable(STATE_KEY_PERSISTENT_DIALOG);
        // The task counter survives recreation so that new task numbers continue from the saved
        // value; _lastHandledTaskNumber is not saved and restarts at 0.
        _nextTaskCounter = bundleReader.getInt(STATE_KEY_TASK_COUNTER, 0);
    }

    public void onSaveData(BundleWriter bundleWriter) {
        try {
            // The result is discarded; the call runs inside the try so that, if it throws, null is
            // written instead of the dialog and saving still completes.
            SerializationUtils.getParcelableState(_persistentDialog);
            bundleWriter.putMibetroParcelable(STATE_KEY_PERSISTENT_DIALOG, _persistentDialog);
        } catch (Exception e) {
            Log.w(TAG, "Failed to persist dialog " + _persistentDialog + ".\n:" + e);
            bundleWriter.putMibetroParcelable(STATE_KEY_PERSISTENT_DIALOG, null);
        }
        bundleWriter.putInt(STATE_KEY_TASK_COUNTER, _nextTaskCounter);
    }

    private Context getAndroidContext() {
        return _activity.getBaseContext();
    }

    public MibetroContext getContext() {
        return (MibetroContext) _activity.getApplication();
    }

    /**
     * When the activity is not resumed the dialog is dropped. A persistent dialog is still kept in
     * _persistentDialog and is shown on the next top-level resume.
     */
    private void showAlertDialog(Dialog dialog) {
        if (_isActivityResumed) {
            _dialog = dialog;
            _dialog.setOnCancelListener(new Dialog.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    // Listeners compare against the current _dialog so a late callback from a
                    // replaced dialog cannot clear the newer one.
                    if (dialog == _dialog) {
                        _dialog = null;
                        // A user cancel also forgets the persistent dialog, so it is not rebuilt
                        // on the next resume.
                        _persistentDialog = null;
                    } else {
                        Log.i(TAG, "Don't cancel different alert dialog");
                    }
                }
            });

            _dialog.setOnDismissListener(new Dialog.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    if (dialog == _dialog) {
                        _dialog = null;
                    } else {
                        Log.i(TAG, "Don't dismiss different alert dialog");
                    }
                }
            });
            _dialog.show();
        } else {
            Log.w(TAG, "Skip showing alert dialog in activity which is not resumed.");
        }
    }


    /**
     * Replaces any earlier persistent dialog reference, then builds the Android dialog from it for
     * this activity.
     */
    public void showDialog(AbstractPersistentDialog<? super ActivityT> persistentDialog) {
        Log.d(TAG, "Showing dialog '" + LS.toDebugString(persistentDialog.getTitle()) + "'");

        _persistentDialog = persistentDialog;
        _persistentDialog.setOnDismissListener(new AbstractPersistentDialog.OnDismissListener() {
            public void onDismiss(AbstractPersistentDialog dismissedDialog) {
                if (dismissedDialog == _persistentDialog) {
                    _dialog = null;
                    _persistentDialog = null;
                } else {
                    Log.i(TAG, "Don't close different persistent dialog");
                }
            }
        });
        showAlertDialog(_persistentDialog.createDialog(_activity));
    }

    public void showAlert(AlertDialog.Builder builder) {
        showAlertDialog(builder.create());
    }

    /**
     * Only logs the result; reading the extras can throw while the intent data is deserialized, so
     * that is caught and logged instead of crashing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String logString = "onActivityResult: RequestCode = " + requestCode + " ResultCode = " + resultCode;

        try {
            Log.i(TAG, logString +
                    (data != null && data.getExtras() != null ?
                            " data.size = " + data.getExtras().size() :
                            " data = null"));
        } catch (Exception ex) {
            Log.w(TAG, logString + " Can't deserialize result intent data: " + ex);
        }
    }

    public final void finishWithOK() {
        finishWithOK(new Intent());
    }

    /**
     * The result is set on the activity returned by getWrappedActivity, and on its parent when it
     * has one, so that a hosting parent also reports RESULT_OK; then that activity is finished.
     */
    public void finishWithOK(Intent result) {
        //noinspection ConstantConditions
        final Activity wrappedActivity = ((LifeCycleActivityLauncher) _activity).getWrappedActivity();
        wrappedActivity.setResult(Activity.RESULT_OK, result);
        if (wrappedActivity.getParent() != null)
            wrappedActivity.getParent().setResult(Activity.RESULT_OK, result);
        //noinspection ConstantConditions
        wrappedActivity.finish();
    }

    /**
     * The receiver of the result finds the navigation under ADDRESSED_ACTION_KEY.
     */
    public void finishWithResultAction(CompoundNavigation navigation) {
        final Intent result = new Intent();
        IntentHelper.putExtra(result, ADDRESSED_ACTION_KEY, navigation);
        finishWithOK(result);
    }

    /**
     * Progress text is only extended when the message manager is the concrete MessageManager and
     * is alive; the first refresh comes after 3000 ms.
     */
    private void startUpdateQueueProgress(final String progressMessage, final ProgressDialog progressDialog) {
        IMessageManager messageManager = _context.getMessageManager();
        if (messageManager == null) {
            Log.i(TAG, "Don't startUpdateQueueProgress when messageManagerImpl is null.");
            return;
        }
        if (!(messageManager instanceof MessageManager)) {
            Log.e(TAG, "Surprisingly _context.getMessageManager() is not a MessageManager.");
            return;
        }

        final MessageManager messageManagerImpl = (MessageManager)messageManager;

        if (!messageManagerImpl.isAlive()) {
            Log.i(TAG, "Don't startUpdateQueueProgress when messageManagerImpl is not alive");
            return;
        }

        final QueueProgressUpdater progressUpdater =
                new QueueProgressUpdater(progressMessage, messageManagerImpl, progressDialog);
        progressUpdater.scheduleUpdateAtDelay(3000);
    }

    /**
     * Refreshes a progress dialog with upload-queue counts on the UI thread, rescheduling itself
     * every second until the dialog is no longer the helper's current one or the manager stops.
     */
    private class QueueProgressUpdater {
        final String _baseProgressMessage;
        final MessageManager _messageManager;
        final ProgressDialog _localProgressDialog;
        long _lastSentCount = 0;
        /**
         * Queue size when the dialog opened, used as the progress maximum; it can grow if the
         * queue grows faster than it drains.
         */
        long _originalQueueSize;
        final Handler _uiHandler;

        QueueProgressUpdater(String baseProgressMessage, MessageManager messageManager, ProgressDialog progressDialog) {
            _baseProgressMessage = baseProgressMessage;
            _messageManager = messageManager;
            _localProgressDialog = progressDialog;
            _originalQueueSize = _messageManager.size();
            // Created on the thread that builds the updater, so updates run on that thread's
            // looper.
            _uiHandler = new Handler();
        }

        void scheduleUpdateAtDelay(long delay) {
            _uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateQueueProgress();
                }
            }, delay);
        }

        private void updateQueueProgress() {
            // onHideProgress sets _progressDialog to null and a new dialog replaces it, so either
            // case ends the reschedule chain.
            if (_localProgressDialog == null || _localProgressDialog != _progressDialog) {
                Log.i(TAG, "Stop updating queue progress because the dialog was closed.");
                return;
            }

            if (!_messageManager.isAlive()) {
                Log.i(TAG, "Don't updateQueueProgress when messageManagerImpl is not alive");
                return;
            }

            long curSize = _messageManager.size();
            String message = _baseProgressMessage;

            // Counts are added only when something is waiting, there were at least 2 messages at
            // the start and some remain; otherwise the base message is shown alone.
            if (_messageManager.hasMessageWaitingForQueue() && _originalQueueSize >= 2 && curSize > 0) {
                long sentCount = _originalQueueSize - curSize;

                // Example: original 10 and current 4 gives sent 6; if the queue later grows to 9,
                // sent would be 1, below 6, so the maximum becomes 9 + 6 + 1 = 16 and sent becomes
                // 7. The reported count never goes down.
                if (sentCount < _lastSentCount) {
                    Log.i(TAG, "Extending max progress " + _originalQueueSize
                            + " queue size " + curSize + " sent " + _lastSentCount);
                    _originalQueueSize = curSize + _lastSentCount + 1;
                    sentCount = _originalQueueSize - curSize;
                    // Increased max because messages were enqueued faster than they were sent.
                }

                Log.i(TAG, String.format("Update queue progress %d / %d", sentCount, _originalQueueSize));

                message += "\n" + getContext().getString(
                        R.string.Cmn_DlgMsg_WaitingForUploadQueue_2,
                        sentCount,
                        _originalQueueSize);

                _lastSentCount = sentCount;
            }
            _localProgressDialog.setMessage(message);
            scheduleUpdateAtDelay(1000);
        }

    }

    /**
     * A child activity forwards to its parent, so the top-level activity owns the one progress
     * dialog. A second call only changes the text. The dialog is indeterminate and not cancelable,
     * and it is not created while paused, so that message is lost.
     */
    public void onShowOrUpdateProgress(String message) {
        if (!isTopLevelActivity()) {
            ((MibetroActivity) _activity).getMibetroParent().onShowOrUpdateProgress(message);
            return;
        }

        if (_progressDialog == null) {
            if (_isActivityResumed) {
                _progressDialog = ProgressDialog.show(_activity, null, message, true, false);
                _progressDialog.setOnKeyListener(new IgnoreSearchKeyListener(TAG + " ProgressDialog"));
                Log.i(TAG, "Creating progress dialog: " + message + " " + _activity);
                startUpdateQueueProgress(message, _progressDialog);
            } else
                Log.i(TAG, "Skip creating progress dialog because activity " + _activity + " is not resumed");
        } else {
            _progressDialog.setMessage(message);
        }
    }

    /**
     * Child activities forward to the parent, matching onShowOrUpdateProgress. A dismiss failure
     * is logged with the activity and then rethrown.
     */
    public void onHideProgress() {
        if (!isTopLevelActivity()) {
            ((MibetroActivity) _activity).getMibetroParent().onHideProgress();
            return;
        }

        try {
            if (_progressDialog != null) {
                _progressDialog.dismiss();
                _progressDialog = null;
            } else {
                Log.d(TAG, "_progressDialog is null in onHideProgress");
            }
        } catch (RuntimeException ex) {
            Log.i(TAG, "dismiss " + _activity);
            throw ex;
        }
    }

    public boolean isReadyForTaskResult() {
        return _isReadyForTaskResult;
    }

    /**
     * A visible progress dialog blocks background alerts.
     */
    private boolean isReadyForAlerts() {
        return _isActivityResumed && _isReadyForAlerts && _progressDialog == null;
    }

    public void setReadyForAlerts(boolean isReadyForAlerts) {
        _isReadyForAlerts = isReadyForAlerts;
    }

    public ActionBarWrapper getActionBarWrapper() {
        if (_actionBarWrapper == null)
            _actionBarWrapper = createActionBarWrapper();
        return _actionBarWrapper;
    }

    /**
     * Uses the support wrapper for ActionBarActivity, the native wrapper when the platform
     * supports an action bar, and the 2x wrapper otherwise.
     */
    private ActionBarWrapper createActionBarWrapper() {
        return _activity instanceof ActionBarActivity ? new ActionBarWrapperSupport((BaseActivity)_activity) :
                (AndroidVersion.isActionBarSupported() ? new ActionBarWrapper4x<ActivityT>(_activity) : new ActionBarWrapper2x());
    }

    /**
     * Only when an action bar exists is the home item mapped to back navigation; otherwise false
     * lets the activity handle the item.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean needsSpecialHandling = _activity instanceof ActionBarActivity || AndroidVersion.isActionBarSupported();
        return needsSpecialHandling && handlePossibleHomeButtonClick(item.getItemId());
    }

    private boolean handlePossibleHomeButtonClick(int menuItemId) {
        boolean handled = false;
        if (menuItemId == android.R.id.home) {
            _activity.onBackPressed();
            handled = true;
        }
        return handled;
    }

    public String getString(LS title) {
        return getContext().getString(title);
    }

    public void setTitle(LS title) {
        _activity.setTitle(getContext().getString(title));
    }

    public void setCompositeTitle(CompositeTitle compositeTitle) {
        getActionBarWrapper().setTitle(_activity, compositeTitle.getTitle(), compositeTitle.getSubTitle());
    }

    public boolean isActivityResumed() {
        return _isActivityResumed;
    }

    /**
     * Pre-increment, so the first number handed out is 1, which is above the initial last-handled
     * value of 0.
     */
    public int getNextTaskNumber() {
        return ++_nextTaskCounter;
    }

    /**
     * A result is accepted only if its number is strictly above the last handled one, so a task
     * numbered at or below it is ignored.
     */
    public boolean shouldHandleTaskResult(MibetroAsyncTask<?, ?> task) {
        return task.getTaskNumber() > _lastHandledTaskNumber;
    }

    public void onAfterHandledTaskResult(MibetroAsyncTask<?, ?> task) {
        _lastHandledTaskNumber = task.getTaskNumber();
    }


    static int _dbgCnt = 0;

    /**
     * The receiver registered for this action re-runs showBackgroundAlert whenever the broadcast
     * arrives.
     */
    private final IntentFilter _intentFilter = new IntentFilter("com.mibetro.corrigonet.alert.broadcast");
    private final BroadcastReceiver _broadcastReceiver =
            new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    showBackgroundAlert(true);
                }
            };

    /**
     * Swallows key events in the progress dialog so they do not reach the activity beneath it.
     */
    private static class IgnoreSearchKeyListener implements DialogInterface.OnKeyListener {
        private final String TAG;

        private IgnoreSearchKeyListener(String TAG) {
            this.TAG = TAG;
        }

        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
            Log.d(TAG, "Dialog received key: " + keyEvent);
            boolean handled = false;
            // && binds tighter than ||, so Search is always blocked, and Menu is blocked only when
            // the long-press flag is set.
            if (
                    keyCode == KeyEvent.KEYCODE_SEARCH ||
                            keyCode == KeyEvent.KEYCODE_MENU &&
                                    (keyEvent.getFlags() & KeyEvent.FLAG_LONG_PRESS) != 0) {
                Log.d(TAG, "Dialog blocks search request " + keyCode);
                handled = true;
            }

            return handled;
        }
    }
}
