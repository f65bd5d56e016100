/*
 * MIME types that can be declared for a chunked upload. Each maps to the string sent to the
 * server.
 */
package com.mibetro.common.messages.chunks;

public enum KnownMimeType {
    BMP("image/x-bmp"),
    PNG("image/png"),
    JPEG("image/jpeg"),
    WAV("audio/x-wav");


    private final String _stringValue;

    private KnownMimeType(String stringValue) {
        _stringValue = stringValue;
    }

    public String getStringValue() {
        return _stringValue;
    }
}
