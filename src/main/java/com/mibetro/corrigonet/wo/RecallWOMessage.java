/*
 * A work order recall message whose only difference from BaseWONMessage is its request tag "wr".
 * Its fields and parcel format are entirely those of the base class.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.storage.StorageId;

public class RecallWOMessage extends BaseWONMessage {
    private RecallWOMessage(ParcelReader in) {
        super(in);
    }

    public RecallWOMessage(StorageId woStorageId, int assigneeId, long serverTimestamp, String comment) {
		super(woStorageId, assigneeId, serverTimestamp, comment);
    }

    @Override
    protected String getTagName() {
        return "wr";
    }

}
