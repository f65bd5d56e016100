/*
 * Holds the app's two root activity classes, the login one and the my-work one, and starts one of
 * them from a LifeCycleActivityLauncher. Every navigation runs through the three-argument
 * navigateToActivity. It clears the activities above the target, adds NEW_TASK only when asked,
 * starts the target through the launcher and then finishes the caller. navigateToStackRoot picks
 * the class from the login flag, while navigateToLogin and navigateToMyWork always use the current
 * task.
 */
package com.mibetro.common.ui.lifecycle;

import android.app.Activity;
import android.content.Intent;

import com.mibetro.common.Log;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MibetroActivity;

public class LifeCycleActivitiesHelper {
    private static final String TAG = "LifeCycleActivitiesClasses";

    private final Class<? extends BaseActivity> _loginActivity;
    private final Class<? extends BaseActivity> _myWorkActivity;

    public LifeCycleActivitiesHelper(Class<? extends BaseActivity> loginActivity, Class<? extends BaseActivity> myWorkActivity) {
        _loginActivity = loginActivity;
        _myWorkActivity = myWorkActivity;
    }

    public boolean isLoginActivity(Activity activity) {
        // The class must match exactly, so a subclass of the login activity does not count as the
        // login activity.
        return activity.getClass() == _loginActivity;
    }

    public void navigateToLogin(MibetroActivity callerActivity) {
        navigateToActivity(callerActivity, _loginActivity);
    }

    public void navigateToMyWork(MibetroActivity callerActivity) {
        navigateToActivity(callerActivity, _myWorkActivity);
    }

    /**
     * For example, isLoggedIn true with startNewTask true starts the my-work class in a new task,
     * and false starts the login class.
     */
    public void navigateToStackRoot(LifeCycleActivityLauncher callerActivity, boolean isLoggedIn, boolean startNewTask) {
        if (isLoggedIn) {
            navigateToActivity(callerActivity, _myWorkActivity, startNewTask);
        } else {
            navigateToActivity(callerActivity, _loginActivity, startNewTask);
        }
    }

    private void navigateToActivity(LifeCycleActivityLauncher callerActivity, Class<? extends BaseActivity> targetClass) {
        navigateToActivity(callerActivity, targetClass, false);
    }

    private void navigateToActivity(LifeCycleActivityLauncher callerActivity, Class<? extends BaseActivity> targetClass, boolean startNewTask) {
        Log.d(TAG, "navigateToActivity " + targetClass.getName() + " from " + callerActivity);
        Intent i = new Intent(callerActivity.getWrappedActivity(), targetClass);
        // CLEAR_TOP removes any activities above an existing instance of the target, so that
        // instance ends up on top of its stack.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (startNewTask) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        callerActivity.startAppRootActivity(i);
        // The caller is finished only after the target has been started, so the task does not
        // become empty in between.
        callerActivity.finish();
    }

    public interface ActivityClassProvider {
        Class<? extends BaseActivity> getTargetActivityClass();
    }
}
