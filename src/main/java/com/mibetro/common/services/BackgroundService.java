/*
 * Lifecycle contract for background services: start, stop, liveness and three-state queries, and a
 * Waitable to await stopping.
 */
package com.mibetro.common.services;

import com.mibetro.common.utils.concurrent.Waitable;

public interface BackgroundService {

    public static enum ServiceState {
        Alive,Stopping,NotWorking
    }

    boolean isAlive();

    ServiceState getAliveState();

    void start(boolean immediately);

    void stop();

    Waitable getStopWaitEvent();
}
