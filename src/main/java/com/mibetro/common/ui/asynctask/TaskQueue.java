/*
 * Runs MibetroAsyncTask instances one at a time, and the head of the list is the running task.
 * enqueueTask starts a task only when the list was empty. Each task calls dequeueTask when it is
 * done, which hides its progress if it was shown and starts the next task. A foreground queue,
 * constructed with false, also checks tasks of the same activity: it drops a new task that a
 * queued one blocks and throws on a third. All list access is synchronized on the list, and
 * subclasses supply the progress display.
 */
package com.mibetro.common.ui.asynctask;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.ui.core.MibetroActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

/** Manages AsyncTask execution on UI level */
public abstract class TaskQueue {
    private static final String TAG = TaskQueue.class.getSimpleName();

    /**
     * The head is the running task; enqueueTask, dequeueTask and clearQueue all rely on this.
     */
    protected final Queue<MibetroAsyncTask> _tasks = new LinkedList<MibetroAsyncTask>();

    private final boolean _isBackground;

    protected TaskQueue(boolean background) {
        _isBackground = background;
    }

    public void enqueueTask(MibetroActivity activity, MibetroAsyncTask task) {
        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        }
        if (task == null) {
            throw new IllegalArgumentException("task is null");
        }
        // always re-init activity in task
        task.initTargetActivity(activity);


        synchronized (_tasks) {
            Log.i(TAG, "Enqueuing AsyncTask " + task + " currentTask = " + _tasks.peek() + " size " + _tasks.size());

            // just add task for background queue
            if(!_isBackground) {
                ArrayList<MibetroAsyncTask> tasksForTheSameActivity = new ArrayList<MibetroAsyncTask>();

                for (MibetroAsyncTask queueTask : _tasks) {
                    // Tasks are matched by activity identity, not by class.
                    if(queueTask.getTargetActivity() == task.getTargetActivity()) {
                        tasksForTheSameActivity.add(queueTask);
                        if(task.isBlockedByTask(queueTask)) {
                            Log.d(TAG, "Skip adding " + task + " because there is a blocking task " + queueTask + " in the queue. ");
                            return;
                        }
                    }
                }


                // more than one queued task for the same activity is not expected
                if (tasksForTheSameActivity.size() > 1) {
                    throw new IllegalStateException("Enqueuing task  " + task + " when there are too many active tasks " + Arrays.toString(tasksForTheSameActivity.toArray()));
                }
            }

            boolean queueWasEmpty = _tasks.isEmpty();
            _tasks.add(task);
            // Starts the task only if the list was empty; otherwise it waits until the task ahead
            // of it is dequeued.
            if (queueWasEmpty) {
                task.startTask(this);
            }
        }
    }

    public void dequeueTask(MibetroAsyncTask task) {
        if (task == null) {
            throw new IllegalArgumentException("task is null");
        }
        synchronized (_tasks) {
            if (_tasks.isEmpty()) {
                throw new IllegalStateException("Dequeuing task  " + task + " when queue is empty");
            }
            // Only the head may be dequeued, because it is the running task.
            if (_tasks.peek() != task) {
                throw new IllegalStateException("Dequeuing task  " + task + " which is not current task " + _tasks.peek());
            }
            // Progress is hidden only if this task showed it.
            if (task.isProgressWasShown()) {
                hideProgress();
            }
            _tasks.poll();
            if (!_tasks.isEmpty()) {
                // The next task is started while the lock is held, from inside the finished task's
                // onPostExecute.
                _tasks.peek().startTask(this);
            }
        }
    }

    public void clearQueue() {
        synchronized (_tasks) {
            Log.i(TAG, "Clearing BackgroundTasksQueue " + _tasks.size());
            if(_tasks.size() != 0) {
                Log.i(TAG, Arrays.toString(_tasks.toArray()));
                Log.i(TAG, Tools.getCurrentStackTrace());
            }

            // The running head task is not cancelled; it stays as head so its dequeueTask succeeds
            // and later tasks wait for it. Only waiting tasks are dropped.
            MibetroAsyncTask runningTask = _tasks.peek();
            _tasks.clear();
            if (runningTask != null) {
                _tasks.add(runningTask);
            }
            // onClearQueue runs with the list lock held and the running task still in the list.
            onClearQueue();
        }
    }

    protected void onClearQueue() {
    }

    /** Change all active tasks references for oldActivity to newActivity  */
    public <ActivityT extends MibetroActivity> void reattachTasks(ActivityT oldActivity, ActivityT newActivity) {
        if (oldActivity == null) {
            throw new IllegalArgumentException("oldActivity is null");
        }
        if (newActivity == null) {
            throw new IllegalArgumentException("newActivity is null");
       }

        synchronized (_tasks) {
            // Only tasks that point to oldActivity by identity are switched; switchTargetActivity
            // throws if the class differs, which may happen after earlier tasks were already
            // switched.
            for (MibetroAsyncTask task : _tasks) {
                if(task.getTargetActivity() == oldActivity) {
                    @SuppressWarnings("unchecked") MibetroAsyncTask<ActivityT, ?> asyncTask = task;
                    asyncTask.switchTargetActivity(newActivity);
                }
            }
        }
    }

    public <ActivityT extends MibetroActivity> void onActivityResume(ActivityT activity) {
        // The base implementation only rejects a null activity.
        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        }
    }

    public <ActivityT extends MibetroActivity> void onActivityPause(ActivityT activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        }
    }

    /** Top activity has no parent */
    protected static boolean isTopLevelActivity(MibetroActivity activity) {
        return activity.getMibetroParent() == null;
    }

    protected static MibetroActivity getTopLevelActivity(MibetroActivity activity) {
        MibetroActivity top = activity;
        MibetroActivity parent;
        // Follows getMibetroParent links until one returns null; for child, parent and root linked
        // in that order, root is returned, and an activity with no parent returns itself.
        while ((parent = top.getMibetroParent()) != null) {
            top = parent;
        }
        return top;
    }

    /* Progress operations */
    public abstract void hideProgress();

    public abstract void showProgress(String loc);

    public abstract void updateProgressMessage(String message);
}
