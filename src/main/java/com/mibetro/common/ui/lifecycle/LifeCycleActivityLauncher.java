/*
 * What the navigation helper needs from a caller: its activity, a root-activity starter, and
 * finish.
 */
package com.mibetro.common.ui.lifecycle;

import android.app.Activity;
import android.content.Intent;

public interface LifeCycleActivityLauncher {
    Activity getWrappedActivity();
    void startAppRootActivity(Intent intent);
    void finish();
}
