/*
 * Uploads a signature as PNG with type SIGNATURE and sequence id "__signature__", named after a
 * printout. The file name is the printout name plus "_Signature". The displayable name also adds
 * the current date and time, so it differs on each call. The printout name is parcelled after the
 * base fields.
 */
package com.mibetro.corrigonet.ui.wo.documents;

import com.mibetro.common.messages.chunks.KnownMimeType;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.storage.StorageId;
import com.mibetro.corrigonet.messages.upload.WODocumentExtension;
import com.mibetro.corrigonet.messages.upload.WODocumentType;
import com.mibetro.corrigonet.wo.WorkOrder;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class SignatureUploadHandler extends DocumentUploadHandler {
    private final String _printoutName;

    public SignatureUploadHandler(StorageId woId, String printoutName) {
        super(woId, new MediaTypeInfo(
                WODocumentExtension.PNG,
                WODocumentType.SIGNATURE,
                KnownMimeType.PNG,
                "__signature__"));
        _printoutName = printoutName;
    }

    public SignatureUploadHandler(ParcelReader in) {
        super(in);
        _printoutName = in.readString();
    }

    @Override
    protected String getFileName(WorkOrder wo) {
        // For example, printout name "Invoice" gives the file name "Invoice_Signature".
        return String.format("%s_Signature", _printoutName);
    }

    @Override
    protected String getDisplayableName(WorkOrder wo) {
        // Uses medium date and short time with Locale.US, so the text does not follow the device
        // locale. The time is taken when handleDocument builds the message.
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.US);
        return String.format("%s Signature %s", _printoutName, df.format(new Date()));
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);
        dest.writeString(_printoutName);
    }

    public String getPrintoutName() {
        return _printoutName;
    }
}
