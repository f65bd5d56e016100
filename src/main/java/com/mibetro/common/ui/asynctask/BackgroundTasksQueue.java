/*
 * A single global TaskQueue, built with super(true), whose showProgress, updateProgressMessage and
 * hideProgress do nothing, so tasks queued here display no progress.
 */
package com.mibetro.common.ui.asynctask;

public class BackgroundTasksQueue extends TaskQueue {

    private static final String TAG = BackgroundTasksQueue.class.getSimpleName();
    private static final BackgroundTasksQueue _backgroundQueue = new BackgroundTasksQueue();

    protected BackgroundTasksQueue() {
        super(true);
    }

    /**
     * Returns the one shared instance, created when the class loads.
     */
    public static BackgroundTasksQueue getGlobalQueue() {
        return _backgroundQueue;
    }

    @Override
    public void showProgress(String message) {
         // Do nothing
    }

    @Override
    public void hideProgress() {
        // Do nothing
    }

    @Override
    public void updateProgressMessage(String message) {
        // Do nothing
    }

}
