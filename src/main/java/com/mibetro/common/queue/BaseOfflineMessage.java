/*
 * Base for single messages that can be stored in the offline queue; it adds no state, so its
 * parcel holds only the dependent work order ID written by BaseSingleMessage.
 */
package com.mibetro.common.queue;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.storage.StorageId;

public abstract class BaseOfflineMessage extends BaseSingleMessage
        implements OfflineMessage {

    protected BaseOfflineMessage() {
    }

    protected BaseOfflineMessage(ParcelReader in) {
        super(in);
    }

    protected BaseOfflineMessage(StorageId dependentWOStorageId) {
        super(dependentWOStorageId);
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);
    }
}
