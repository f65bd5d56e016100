/*
 * Adds to BackgroundService the hooks a looping worker polls.
 */
package com.mibetro.common.services;

public interface BackgroundLoopingService extends BackgroundService {
   long getSleepInterval();
   boolean isEmpty();
   void sendSingleMessage();
   void wakeUp();
}
