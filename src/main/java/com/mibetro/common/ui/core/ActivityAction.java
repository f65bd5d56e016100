package com.mibetro.common.ui.core;

/**
 * An action run against an activity; the activity is passed in when the action runs.
 */
public interface ActivityAction<ActivityT extends MibetroActivity> {

    /**
     * The activity is passed on each call rather than held by the action.
     */
    void onAction(ActivityT activity);
}
