/*
 * Base class for uploading a captured document for a work order. It holds the work order id and a
 * MediaTypeInfo giving the extension, document type, MIME type and chunk sequence id, while
 * subclasses supply the file name and displayable name. handleDocument adds one to the work
 * order's attachment count and saves it, then builds a WODocumentUploadMessage and sends the
 * stream in chunks through ChunksUploadHelper. The handler and MediaTypeInfo are both parcelable
 * so a handler can travel between screens. Subclasses write their own fields after the base ones.
 */
package com.mibetro.corrigonet.ui.wo.documents;

import com.mibetro.common.messages.chunks.ChunksUploadHelper;
import com.mibetro.common.messages.chunks.KnownMimeType;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.storage.StorageId;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.messages.upload.WODocumentExtension;
import com.mibetro.corrigonet.messages.upload.WODocumentType;
import com.mibetro.corrigonet.messages.upload.WODocumentUploadMessage;
import com.mibetro.corrigonet.wo.WorkOrder;

import java.io.IOException;
import java.io.InputStream;

public abstract class DocumentUploadHandler implements MibetroParcelable {

    protected final StorageId _woId;
    protected final MediaTypeInfo _mediaTypeInfo;

    /**
     * Reads the work order id and then the media info, the same order writeToParcel writes them.
     */
    public DocumentUploadHandler(ParcelReader in) {
        _woId = (StorageId) in.readSerializable();
        _mediaTypeInfo = (MediaTypeInfo) in.readMibetroParcelable();
    }

    public DocumentUploadHandler(StorageId woId, MediaTypeInfo mediaTypeInfo) {
        _woId = woId;
        _mediaTypeInfo = mediaTypeInfo;
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        dest.writeSerializable(_woId);
        dest.writeMibetroParcelable(_mediaTypeInfo);
    }

    /**
     * Final, so subclasses can vary only the names. The attachment count is raised and saved
     * before the upload is sent, so it already includes this document even if sending throws. A
     * later DocumentListMessage response replaces the count with the server's list size.
     */
    public final void handleDocument(MibetroContext context, InputStream dataStream) throws IOException {
        WorkOrder wo = context.getWorkOrderManager().getAnyWoByStorageId(_woId);
        wo.setAttachmentsCount(wo.getAttachmentsCount() + 1);
        context.getWorkOrderManager().saveWorkOrderToDB(wo);

        WODocumentUploadMessage uploadMessage = new WODocumentUploadMessage(_woId,
                getFileName(wo),
                getDisplayableName(wo),
                _mediaTypeInfo._extension,
                _mediaTypeInfo._docType);

        ChunksUploadHelper chunksHelper = new ChunksUploadHelper(context.getMessageManager());
        // The chunk sequence id and MIME type come from the media info. Picture notes and voice
        // notes both use "_media_note_".
        chunksHelper.sendMessageWithChunks(uploadMessage, dataStream, _mediaTypeInfo._chunkSequenceId, _mediaTypeInfo._mimeType);
    }

    protected abstract String getDisplayableName(WorkOrder wo);

    protected abstract String getFileName(WorkOrder wo);

    /**
     * Immutable media description. The three enums are parcelled as serializables and the sequence
     * id as a string, and the private constructor reads them back in that same order.
     */
    protected static  class MediaTypeInfo implements MibetroParcelable {
        private final WODocumentExtension _extension;
        private final WODocumentType _docType;
        private final KnownMimeType _mimeType;
        private final String _chunkSequenceId;

        public MediaTypeInfo(WODocumentExtension extension, WODocumentType docType, KnownMimeType mimetype, String sequence) {
            _extension = extension;
            _docType = docType;
            _mimeType = mimetype;
            _chunkSequenceId = sequence;
        }

        private MediaTypeInfo(ParcelReader in) {
            _extension = (WODocumentExtension) in.readSerializable();
            _docType = (WODocumentType) in.readSerializable();
            _mimeType = (KnownMimeType) in.readSerializable();
            _chunkSequenceId = in.readString();
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            dest.writeSerializable(_extension);
            dest.writeSerializable(_docType);
            dest.writeSerializable(_mimeType);
            dest.writeString(_chunkSequenceId);
        }
    }
}
