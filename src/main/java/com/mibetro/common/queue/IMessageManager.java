/*
 * Adds offline queuing, an emptiness check and a wake-up to online sending.
 */
package com.mibetro.common.queue;

public interface IMessageManager extends MessageSender {

    boolean isEmpty();

    public void sendMessage(OfflineMessage message);

    public void wakeUp();

}
