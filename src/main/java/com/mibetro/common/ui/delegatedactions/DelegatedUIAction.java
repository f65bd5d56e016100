package com.mibetro.common.ui.delegatedactions;

import com.mibetro.common.ui.core.MibetroActivity;

/**
 * Encapsulates UI action, which should be performed after some asynchronous UI operation is finished
 */
public interface DelegatedUIAction<ActivityT extends MibetroActivity> {
    /**
     * Runs on the given parent activity once the asynchronous operation has finished.
     */
    void showUI(ActivityT parent);  
}
