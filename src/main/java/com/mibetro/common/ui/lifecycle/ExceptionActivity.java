/*
 * Shows a recovery screen after an exception, offering to send logs or to restart the app. show()
 * starts it in a separate task and stores whether the user was logged in as an intent extra. Each
 * resume reopens Log, empties both global task queues, inflates the layout and wires the two
 * buttons. Report hands this activity to SendLogHelper.sendLog. Restart closes Log and asks the
 * application's LifeCycleActivitiesHelper to open the stack root that matches the stored login
 * flag, in a new task. Log is closed on pause and reopened by the next resume.
 */
package com.mibetro.common.ui.lifecycle;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.mibetro.common.Log;
import com.mibetro.common.core.ContextInit;
import com.mibetro.common.ui.asynctask.AsyncTasksQueue;
import com.mibetro.common.ui.asynctask.BackgroundTasksQueue;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.corrigonet.R;

public class ExceptionActivity extends BaseActivity {
    private static final String INTENT_WAS_LOGGED_IN = "wasLoggedIn";

    public ExceptionActivity() {
        super(true);
    }

    public static void show(Context context, boolean wasLoggedInBeforeException) {
        Intent i = new Intent(context, ExceptionActivity.class);
        i.putExtra(INTENT_WAS_LOGGED_IN, wasLoggedInBeforeException);
        // NEW_TASK lets a non-activity context start this screen; MULTIPLE_TASK makes it open a
        // new task even when one for this activity already exists.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        context.startActivity(i);
    }

    public boolean isPreLoginActivity() {
        return true;
    }

    public boolean isRootStackActivity() {
        return true;
    }

    @Override
    public void onResumeImpl() {
        Log.init(this);

        // Both global queues are emptied before the screen is built, so work queued before the
        // exception does not go on running under it.
        AsyncTasksQueue.getGlobalQueue().clearQueue();
        BackgroundTasksQueue.getGlobalQueue().clearQueue();
        super.onResumeImpl();
        setTitle(R.string.App_ScrTitle_Exception);
        setContentView(R.layout.exception);

        Button reportButton = (Button) findViewById(R.id.btnReport);
        reportButton.setOnClickListener(new SafeClickListener() {
            public void handle() {
                SendLogHelper.sendLog(ExceptionActivity.this);
            }
        });
        Button btnRestart = (Button) findViewById(R.id.btnRestart);
        btnRestart.setOnClickListener(new SafeClickListener() {
            public void handle() {
                Log.close();
                // A missing extra reads as false, which sends the user to the login activity.
                boolean wasLoggedIn = getIntent().getBooleanExtra(INTENT_WAS_LOGGED_IN, false);
                // This cast needs the Application object to implement ContextInit; any other type
                // throws ClassCastException here.
                ContextInit mibetroContext = (ContextInit) getApplication();
                LifeCycleActivitiesHelper lifeCycleActivitiesClasses = mibetroContext.getLifeCycleActivitiesHelper();
                lifeCycleActivitiesClasses.navigateToStackRoot(ExceptionActivity.this, wasLoggedIn, true);
            }
        });
    }

    /**
     * Pairs with Log.init in onResumeImpl, so the log is open only while this screen is in the
     * foreground.
     */
    public void onPauseUnsafe() {
        super.onPauseUnsafe();
        Log.close();
    }
}
