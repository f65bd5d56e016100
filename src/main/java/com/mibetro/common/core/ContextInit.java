/*
 * Contract to initialize a context, report login state and expose a lifecycle activities helper.
 */
package com.mibetro.common.core;

import com.mibetro.common.ui.lifecycle.LifeCycleActivitiesHelper;

public interface ContextInit
{
    void initContext();

    boolean isLoggedIn();
    
    LifeCycleActivitiesHelper getLifeCycleActivitiesHelper();
}
