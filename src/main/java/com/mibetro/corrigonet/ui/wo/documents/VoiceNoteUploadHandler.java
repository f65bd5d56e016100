/*
 * Uploads a recorded voice note as WAV with type VOICE and sequence id "_media_note_". As an
 * AudioRecordHandler it receives the finished recording stream and passes it on to handleDocument.
 * Both names come from the work order number, and because there are no extra fields it needs no
 * writeToParcel override.
 */
package com.mibetro.corrigonet.ui.wo.documents;

import android.text.format.DateFormat;

import com.mibetro.common.CurrentTimeProvider;
import com.mibetro.common.messages.chunks.KnownMimeType;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.storage.StorageId;
import com.mibetro.common.ui.activities.voice.AudioRecordHandler;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.messages.upload.WODocumentExtension;
import com.mibetro.corrigonet.messages.upload.WODocumentType;
import com.mibetro.corrigonet.wo.WorkOrder;

import java.io.BufferedInputStream;
import java.io.IOException;

public class VoiceNoteUploadHandler extends DocumentUploadHandler
        implements AudioRecordHandler {


    public VoiceNoteUploadHandler(ParcelReader in) {
        super(in);
    }

    public VoiceNoteUploadHandler(StorageId woId) {
        super(woId, new MediaTypeInfo(WODocumentExtension.WAV, WODocumentType.VOICE, KnownMimeType.WAV,
                "_media_note_"));
    }

    @Override
    public void handleRecord(MibetroContext context, BufferedInputStream is) throws IOException {
        handleDocument(context, is);
    }

    @Override
    protected String getFileName(WorkOrder wo) {
        // For example, work order number "1234" gives the file name "VoiceNote_1234".
        return "VoiceNote_" + wo.getNumber();
    }

    @Override
    protected String getDisplayableName(WorkOrder wo) {
        // Appends the current local time as month/day/year followed by 12-hour hours and minutes
        // with an AM/PM marker.
        return wo.getNumber() + " VoiceNote " + DateFormat.format("MM/dd/yyyy h:mm aa", CurrentTimeProvider.currentLocalTime());
    }

}
