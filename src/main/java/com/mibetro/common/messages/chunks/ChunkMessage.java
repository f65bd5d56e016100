/*
 * One piece of a larger binary upload, queued as an offline message. It carries the shared
 * sequence id, its position and up to CHUNK_SIZE bytes. fillRequest sends the position one-based
 * and flags the first piece. The parcel constructor and writeToParcel keep the same field order
 * after the base fields.
 */
package com.mibetro.common.messages.chunks;

import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.queue.BaseOfflineMessage;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.storage.StorageId;

public class ChunkMessage extends BaseOfflineMessage {
    /**
     * Upper bound in bytes that ChunksUploadHelper reads into each chunk.
     */
    public static final int CHUNK_SIZE = 60000;
    private final String _sequenceId;
    private final int _index;
    private final byte[] _chunk;

    public ChunkMessage(ParcelReader in) {
        super(in);
        _sequenceId = in.readString();
        _index = in.readInt();
        _chunk = (byte[]) in.readSerializable();
    }

    /**
     * Package-private: chunks are made by ChunksUploadHelper, which passes the storage id of the
     * message the chunks belong to.
     */
    ChunkMessage(StorageId woStorageId, String sequenceId, int index, byte[] chunk) {
        super(woStorageId);
        _sequenceId = sequenceId;
        _index = index;
        _chunk = chunk;
    }

    @Override
    protected String getTagName() {
        return "uc";
    }

    @Override
    protected void fillRequest(XmlRequest request) {
        request.attribute("sid", _sequenceId);
        // Example: indexes 0, 1, 2 are sent as 1, 2, 3.
        request.attribute("n", _index + 1); // we go zero-based
        // Only the first chunk carries the extra "r" attribute.
        if (_index == 0) {
            request.attribute("r", "1");
        }
        request.setBinary(_chunk);
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);
        dest.writeString(_sequenceId);
        dest.writeInt(_index);
        dest.writeSerializable(_chunk);
    }
}
