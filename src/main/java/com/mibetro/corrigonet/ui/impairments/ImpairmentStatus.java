/*
 * Maps the single-letter status codes from server responses to enum values and back. fromString
 * throws a RuntimeException for any other value, including null.
 */
package com.mibetro.corrigonet.ui.impairments;

public enum ImpairmentStatus {

    ACTIVE("A"),
    RESOLVED("R");

    private String _str;
    ImpairmentStatus(String str){
        _str = str;
    }

    public static ImpairmentStatus fromString(String val){
        for(ImpairmentStatus status : values()){
            if(status._str.equals(val)){
                return status;
            }
        }

        throw new RuntimeException("Unexpected impairment status value");

    }

    public String getValue(){
        return _str;
    }
}
