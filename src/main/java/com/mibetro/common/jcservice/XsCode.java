/*
 * Maps the numeric return codes of XS responses to named constants and back.
 */
package com.mibetro.common.jcservice;

/**
 * Xs return code from Xs response.
 * These codes are received as part of XS response
 */
public enum XsCode {
    SUCCESS(200),
    SUCCESS_CONTENT_OUT_OF_SYNC(205),
    REDIRECT(302),
    BAD_REQUEST(400),
    LOGIN_FAILED(403),
    RECORD_NOT_FOUND(404),
    AUTO_ASSIGN_IS_FAILED(417),
    CONCURRENCY_CONFLICT(409),
    SERVER_ERROR(500),
    UNKNOWN_REQUEST_TYPE(501),
    ERROR_REQUEST_SEQUENCE(505);

    private final int responseCode;

    XsCode(int responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * Linear search over all constants; the codes are distinct, so at most one matches. For
     * example, 409 gives CONCURRENCY_CONFLICT, and an unlisted code such as 201 throws.
     */
    public static XsCode valueOf(int codeValue) {
        for (XsCode code : values()) {
            if (code.responseCode == codeValue) {
                return code;
            }
        }
        throw new IllegalArgumentException("Incorrect xs value: " + codeValue);
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Prints the name and the code, e.g. "LOGIN_FAILED (403)".
     */
    public String toString() {
        return String.format("%s (%d)", super.toString(), responseCode);
    }
}
