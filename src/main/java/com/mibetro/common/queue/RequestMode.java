/*
 * Maps the two request modes to the one-letter codes used in an XML attribute, and back again.
 */
package com.mibetro.common.queue;

public enum RequestMode {
    Full("f"),
    ChangesOnly("c");

    private final String _modeChar;

    private RequestMode(String modeChar) {
        _modeChar = modeChar;
    }

    public String getXmlModeChar() {
        return _modeChar;
    }

    public boolean isFull() {
        return Full == this;
    }

    public static RequestMode parseFromXmlString(String xmlAttributeValue) {
        for (RequestMode rm : RequestMode.values()) {
            if (rm.getXmlModeChar().equals(xmlAttributeValue)) {
                return rm;
            }
        }
        // Matching is exact and case-sensitive, so null or any other code, such as "F", ends up
        // here.
        throw new IllegalStateException("Unexpected @rm value '" + xmlAttributeValue + "'");
    }

}
