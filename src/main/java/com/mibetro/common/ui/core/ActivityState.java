package com.mibetro.common.ui.core;

/**
 * How an activity was reached: started anew, restored from a saved state, or returned to.
 */
enum ActivityState {
    /**
     * Started anew, with no saved state.
     */
    FORWARD,
    RESTORE,
    BACKWARD
}
