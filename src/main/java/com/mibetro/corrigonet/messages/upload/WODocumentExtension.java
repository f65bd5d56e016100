/*
 * Maps each supported upload file format to the numeric id that is sent to the server as the
 * document's format.
 */
package com.mibetro.corrigonet.messages.upload;

public enum WODocumentExtension {

    WAV(28),
    MP3(58),
    JPEG(34),
    PNG(37),
    BMP(40);

    private int _id;

    private WODocumentExtension(int id) {
        _id = id;
    }

    public int getId() {
        return _id;
    }
}
