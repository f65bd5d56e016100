/*
 * Uploads a picture note as JPEG with document type PICTURE and sequence id "_media_note_". The
 * file name is always "WOPictureNote" whatever the work order, and the displayable name is the
 * comment passed in at construction. The comment is parcelled after the base fields.
 */
package com.mibetro.corrigonet.ui.wo.documents;

import com.mibetro.common.messages.chunks.KnownMimeType;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.storage.StorageId;
import com.mibetro.corrigonet.messages.upload.WODocumentExtension;
import com.mibetro.corrigonet.messages.upload.WODocumentType;
import com.mibetro.corrigonet.wo.WorkOrder;

public class PictureNoteUploadHandler extends DocumentUploadHandler {
    private static final String DEFAULT_FILE_NAME = "WOPictureNote";
    private final String _comment;

    public PictureNoteUploadHandler(StorageId woId, String comment) {
        super(woId, new MediaTypeInfo(WODocumentExtension.JPEG, WODocumentType.PICTURE, KnownMimeType.JPEG,
                "_media_note_"));
        _comment = comment;
    }

    public PictureNoteUploadHandler(ParcelReader in) {
        super(in);
        // Reads the comment after the base fields, matching the order in writeToParcel.
        _comment = in.readString();
    }

    @Override
    protected String getFileName(WorkOrder wo) {
        return DEFAULT_FILE_NAME;
    }

    @Override
    protected String getDisplayableName(WorkOrder wo) {
        return _comment;
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);
        dest.writeString(_comment);
    }

}
