/*
 * A single global task queue that also drives a shared progress indicator on the current top-level
 * activity. Progress requests nest: showProgress() increments a counter and hideProgress()
 * decrements it, and the indicator hides only when the counter returns to zero. Each resume picks
 * the top-level activity to draw on, and a pause hides the indicator there. An activity resumed
 * while the counter is positive gets the current message right away. All progress state is guarded
 * by the _tasks lock inherited from TaskQueue.
 */
package com.mibetro.common.ui.asynctask;

import com.mibetro.common.Log;
import com.mibetro.common.ui.core.MibetroActivity;

public class AsyncTasksQueue extends TaskQueue {

    private static final String TAG = AsyncTasksQueue.class.getSimpleName();
    private static final AsyncTasksQueue _globalQueue = new AsyncTasksQueue();

    private String _progressMessage = null;
    /**
     * Number of showProgress() calls not yet matched by hideProgress(); the indicator stays up
     * while it is above zero.
     */
    private int _progressCount = 0;
    private MibetroActivity _progressActivity = null;

    public static AsyncTasksQueue getGlobalQueue() {
        return _globalQueue;
    }

    protected AsyncTasksQueue() {
        super(false);
    }

    @Override
    public void onClearQueue() {
        _progressCount = 0;
        _progressMessage = null;
    }

    @Override
    public <ActivityT extends MibetroActivity> void onActivityResume(ActivityT activity) {
        super.onActivityResume(activity);
        // Progress is routed to the top-level activity resolved from the resumed one, not
        // necessarily to the resumed activity itself.
        setProgressActivity(getTopLevelActivity(activity));
    }

    @Override
    public <ActivityT extends MibetroActivity> void onActivityPause(ActivityT activity) {
        super.onActivityPause(activity);
        // Pausing an activity that isTopLevelActivity rejects leaves the indicator as it is.
        if (isTopLevelActivity(activity)) {
            activity.onHideProgress();
        }
    }

    @Override
    public void showProgress(String message) {
        synchronized (_tasks) {
            // Example: two tasks call showProgress and the counter is 2. The first hideProgress
            // leaves 1, so the indicator stays with the latest message.
            _progressCount++;
            _progressMessage = message;
            Log.i(TAG, "Start progress " + _progressCount + " " + _tasks.size() + " message '" + _progressMessage + "'");
            if (_progressActivity != null) {
                //Show or update both progress message and progress bar if _progressActivity is set
                _progressActivity.onShowOrUpdateProgress(_progressMessage);
            }
        }
    }

    @Override
    public void updateProgressMessage(String message) {
        synchronized (_tasks) {
            Log.i(TAG, "updateProgressMessage " + _progressCount + " " + _tasks.size() + " message '" + _progressMessage
                    + "'");
            _progressMessage = message;
            // The message is stored even when no progress is shown, but it is displayed only while
            // the counter is positive.
            if (_progressCount > 0) {
                if (_progressActivity != null) {
                    //Update both progress message and progress bar if progress is shown and _progressActivity is set
                    _progressActivity.onShowOrUpdateProgress(_progressMessage);
                }
            }
        }
    }

    @Override
    public void hideProgress() {
        synchronized (_tasks) {
            _progressCount--;
            Log.i(TAG, "Pause progress " + _progressCount + " " + _tasks.size() + " message '" + _progressMessage + "'");
            if (_progressCount == 0 && _progressActivity != null) {
                //Hide both progress message and progress bar when no progress is pending
                _progressActivity.onHideProgress();
            }
            // An extra hideProgress() with no matching showProgress() throws here, after the
            // counter has already gone to -1.
            if (_progressCount < 0) {
                throw new IllegalStateException("Progress counter is negative: " + _progressCount);
            }

        }
    }

    private void setProgressActivity(MibetroActivity progressActivity) {
        synchronized (_tasks) {
            this._progressActivity = progressActivity;
            // Progress still in flight is shown again on the newly resumed activity.
            if (_progressCount > 0) {
                _progressActivity.onShowOrUpdateProgress(_progressMessage);
            }
        }
    }

}
