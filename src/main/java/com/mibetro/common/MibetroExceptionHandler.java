/*
 * Handles uncaught exceptions for the application by saving the exception, marking the next start
 * as a restore, clearing application state, closing the file log and showing an error screen. It
 * then passes the exception on to the handler that was the default when this one was built.
 * Failures on threads other than the given UI thread id are posted through the given Handler
 * instead of being handled in place. The restore flag lives in the default shared preferences,
 * apart from the ErrorReporter file.
 */
package com.mibetro.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.mibetro.common.ui.lifecycle.ExceptionActivity;
import com.mibetro.corrigonet.MibetroApplication;

public class MibetroExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "MibetroExceptionHandler";
    private final MibetroApplication _context;
    private final Thread.UncaughtExceptionHandler _defaultUncaughtExceptionHandler;
    private final Handler _uiThreadHandler;
    private final long _uiThreadId;

    private static final String IS_RESTORING_AFTER_UNCAUGHT_EXCEPTION = "restoringAfterUncaughtException";

    private static SharedPreferences getPreferences(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void setRestoringAfterUncaughtException(Context context, boolean isStartAfterUncaughtException){
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(IS_RESTORING_AFTER_UNCAUGHT_EXCEPTION, isStartAfterUncaughtException).commit();
    }

    public static boolean isRestoringAfterUncaughtException(Context context){
        SharedPreferences prefs = getPreferences(context);
        return prefs.getBoolean(IS_RESTORING_AFTER_UNCAUGHT_EXCEPTION, false);
    }

    public MibetroExceptionHandler(MibetroApplication context, Handler UIThreadHandler, long UIThreadId) {
        _context = context;
        // Captured here, so the handler chained to is whichever default was installed at
        // construction time.
        _defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        _uiThreadHandler = UIThreadHandler;
        _uiThreadId = UIThreadId;
    }

    @Override
    public void uncaughtException(final Thread t, final Throwable ex) {
        Log.d(TAG, "UNCAUGHT ERROR HAPPENED");
        // The check uses the thread running this callback, which for an uncaught exception is the
        // thread that failed.
        if (Thread.currentThread().getId() == _uiThreadId) {
            Log.e(TAG, "BROKEN UI", ex);
            performUncaught(t, ex);
        } else {
            Log.e(TAG, "BROKEN WORKER", ex);
            _uiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    performUncaught(t, ex);
                }
            });
        }
    }

    void performUncaught(final Thread t, final Throwable ex) {
        new ErrorReporter(_context).saveUnhandledException(ex);
        setRestoringAfterUncaughtException(_context, true);

        // Read before clearApplicationState so the error screen gets the login state from before
        // clearing.
        boolean wasLoggedInBeforeException = _context.isLoggedIn();

        _context.clearApplicationState();

        Log.close();

        ExceptionActivity.show(_context, wasLoggedInBeforeException);

        _defaultUncaughtExceptionHandler.uncaughtException(t, ex);
    }


}
