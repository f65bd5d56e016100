/*
 * An unchecked JCServiceException that also records the URL that failed, which may be empty or
 * null.
 */
package com.mibetro.common.jcservice;

public class InvalidURLException extends JCServiceException {
    private final String _url;


    public InvalidURLException(String desc, String url) {
        super(desc);
        _url = url;
    }

    public String getUrl() {
        return _url;
    }
}
