/*
 * Splits a byte array or stream into ChunkMessage pieces, queues each one, and then queues the
 * parent upload message with a ChunksInfo describing them. The chunks always go to the message
 * manager before the parent message, and each chunk is tied to the parent's dependent storage id.
 */
package com.mibetro.common.messages.chunks;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.queue.IMessageManager;
import com.mibetro.common.storage.StorageId;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ChunksUploadHelper {
    private static final String TAG = "ChunksUploadHelper";
    private final IMessageManager _messageManager;

    public ChunksUploadHelper(IMessageManager messageManager) {
        _messageManager = messageManager;
    }

    /**
     * The array is wrapped in a stream. An IOException is logged and rethrown unchecked, and in
     * that case the parent message is not sent.
     */
    public void sendMessageWithChunks(UploadMessageWithChunks message, byte[] binaryData, String chunkSequenceId, KnownMimeType mimeType) {
        try {
            ChunksInfo chunksInfo = sendChunks(chunkSequenceId, message.getDependentWOStorageId(), new ByteArrayInputStream(binaryData), mimeType);
            message.setChunksInfo(chunksInfo);
        } catch (IOException e) {
            Log.e(TAG, "IOException failed for sendMessageWithChunks with byte array", e);
            throw new RuntimeException(e);
        }
        _messageManager.sendMessage(message);
    }

    /**
     * Stream variant: an IOException propagates, and the parent is not sent. The caller owns the
     * stream and closes it.
     */
    public void sendMessageWithChunks(UploadMessageWithChunks message, InputStream dataStream, String chunkSequenceId, KnownMimeType mimeType) throws IOException {
        ChunksInfo chunksInfo = sendChunks(chunkSequenceId, message.getDependentWOStorageId(), dataStream, mimeType);
        message.setChunksInfo(chunksInfo);
        _messageManager.sendMessage(message);
    }

    /**
     * Reads up to CHUNK_SIZE bytes per pass until a read returns nothing, queuing one chunk per
     * pass. Example: 130000 bytes read as 60000, 60000 and 10000 gives indexes 0 to 2 and a count
     * of 3.
     */
    private ChunksInfo sendChunks(String sequenceId, StorageId dependencyId, InputStream dataStream, KnownMimeType mimeType) throws IOException {
        Log.logMemory(TAG, "Start creation chunks. Available =  " + dataStream.available() + " bytes.");
        int totalLength = 0;
        int chunkIndex = 0;
        while (true) {
            byte[] chunkBinary = Tools.readFromStream(dataStream, ChunkMessage.CHUNK_SIZE);
            if (chunkBinary.length == 0) {
                break;
            }
            totalLength += chunkBinary.length;
            ChunkMessage chunkMessage = new ChunkMessage(dependencyId, sequenceId, chunkIndex, chunkBinary);
            _messageManager.sendMessage(chunkMessage);
            // Logs only chunks 0, 5, 10 and so on, to limit log volume.
            if (chunkIndex % 5 == 0) {
                Log.i(TAG, "Creating chunk #" + chunkIndex);
            }
            chunkIndex++;
        }

        Log.logMemory(TAG, "Created " + chunkIndex + " chunks of totally " + totalLength + " bytes.");
        // An empty stream queues no chunks and fails here, so the parent message is never sent.
        if (chunkIndex == 0) {
            throw new IllegalArgumentException("data stream was empty");
        }

        return new ChunksInfo(chunkIndex, sequenceId, mimeType);
    }
}
