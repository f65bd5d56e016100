package com.mibetro.common.jcservice;

/**
 * Sequence for sending requests.
 */
public enum RequestsSequence {
    /**
     * For sending requests without this attribute
     */
    NoSequence(Integer.MIN_VALUE, true),

    /**
     * Sequence for sending offline messages
     */
    OfflineQueue(0, true),

    /**
     * Sequence for polling server for the server initiated changes
     */
    PollService(1, true),

    /**
     * Sequence for sending online messages immediately after they are generated
     */
    OnlineMessages(2, false);

    private final int _sequenceId;
    private final boolean _incrementOnlyAfterResponse;

    /**
     * The sequence id keys the stored counter row and forms the request attribute name, so ids
     * must stay unique and stable across releases.
     */
    RequestsSequence(int sequenceId, boolean incrementOnlyAfterResponse) {
        _sequenceId = sequenceId;
        _incrementOnlyAfterResponse = incrementOnlyAfterResponse;
    }

    public int getSequenceId() {
        return _sequenceId;
    }

    /**
     * True for sequences whose number advances only once a response arrives; OnlineMessages is the
     * only one that does not.
     */
    public boolean isIncrementOnlyAfterResponse() {
        return _incrementOnlyAfterResponse;
    }
}
