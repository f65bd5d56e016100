package com.mibetro.common.queue;

/**
 * Wraps a bunch of ONLINE messages into a good-for-transfer object
 */

public class OnlineBatchMessage extends GenericBatchMessage<Message> {
}
