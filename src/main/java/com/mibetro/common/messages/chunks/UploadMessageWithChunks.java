/*
 * An offline message that receives the chunk summary before it is queued.
 */
package com.mibetro.common.messages.chunks;

import com.mibetro.common.queue.OfflineMessage;

public interface UploadMessageWithChunks extends OfflineMessage {
    void setChunksInfo(ChunksInfo chunksInfo);
}
