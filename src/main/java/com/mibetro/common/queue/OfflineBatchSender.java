/*
 * Collects plain offline messages into one OfflineBatchMessage and hands it to the message manager
 * once it holds twenty or when flush is called. A message that is already a GenericBatchMessage
 * first flushes the pending batch and then goes out alone, so earlier messages are sent ahead of
 * it.
 */
package com.mibetro.common.queue;

public class OfflineBatchSender implements IOfflineBatchSender {
    private static final int MAX_BATCH_SIZE = 20;
    private final IMessageManager _messageManager;
    private OfflineBatchMessage _currentBatchMessage = null;

    ////////////////////////////////////////////////////////////////////////////////

    public OfflineBatchSender(IMessageManager messageManager) {
        _messageManager = messageManager;
    }

    ////////////////////////////////////////////////////////////////////////////////

    public void addMessage(OfflineMessage offlineMessage) {
        if (offlineMessage instanceof GenericBatchMessage<?>) {
            flush();
            _messageManager.sendMessage(offlineMessage);
        } else {
            if (_currentBatchMessage == null) {
                _currentBatchMessage = new OfflineBatchMessage();
            }
            _currentBatchMessage.addMessage(offlineMessage);
            // Only equality is tested, so the batch is sent as soon as this add brings it to 20
            // messages.
            if (_currentBatchMessage.getMessagesCount() == MAX_BATCH_SIZE) {
                flush();
            }
        }
    }

    public void flush() {
        if (_currentBatchMessage != null) {
            _messageManager.sendMessage(_currentBatchMessage);
            _currentBatchMessage = null;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////

}
