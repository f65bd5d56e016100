/*
 * Adds to BaseContext activity resume and pause callbacks, a UI-active query and two broadcast
 * name constants.
 */
package com.mibetro.common.core;

public interface BackgroundContext extends BaseContext
{
    String BROADCAST_UI_ACTIVE = "com.mibetro.common.ui.active.broadcast";
    String BROADCAST_UI_INACTIVE = "com.mibetro.common.ui.inactive.broadcast";

    void onActivityResumed();
    void onActivityPaused();

    boolean isUIStateActive();
}
