/*
 * Holds a parsed XML response and a raw byte payload side by side in public final fields, stored
 * as passed.
 */
package com.mibetro.common.jcservice;

/**
 * Wrapper for server response.
 */
public class ServerResponseWrapper {
    public final XmlResponseElement xmlResponse;
    public final byte[] binaryResponse;

    public ServerResponseWrapper(XmlResponseElement xmlResponse, byte[] binaryResponse) {
        this.xmlResponse = xmlResponse;
        this.binaryResponse = binaryResponse;
    }

}
