/*
 * Receiver that takes offline messages one at a time.
 */
package com.mibetro.common.queue;

public interface IOfflineBatchSender {

    public void addMessage(OfflineMessage message);

}
