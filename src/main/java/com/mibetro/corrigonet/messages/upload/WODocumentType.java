/*
 * Maps each kind of uploadable document to the numeric id that is sent with an upload request.
 */
package com.mibetro.corrigonet.messages.upload;

public enum WODocumentType {

    SIGNATURE(1),
    PICTURE(90),
    VOICE(101);

    private int _id;

    private WODocumentType(int id) {
        _id = id;
    }

    public int getId() {
        return _id;
    }


}
