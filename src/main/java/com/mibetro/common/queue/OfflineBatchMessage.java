/*
 * Batch of offline messages that can itself be queued; its parcel holds the joined error text and
 * then the children, and the parcel constructor reads them back in that order.
 */
package com.mibetro.common.queue;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

public class OfflineBatchMessage extends GenericBatchMessage<OfflineMessage>
        implements OfflineMessage {

    public OfflineBatchMessage() {

    }

    public OfflineBatchMessage(ParcelReader in) {
        super(in);
        _messages = in.readTypedList();
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);
        dest.writeTypedList(_messages);
    }
}
