/*
 * Event contract: poll the state, wait without limit, or wait up to a timeout in milliseconds.
 */
package com.mibetro.common.utils.concurrent;

public interface Waitable {
    boolean isSignaled();
    void await() throws InterruptedException;
    boolean await(long timeoutMillis) throws InterruptedException;
}
