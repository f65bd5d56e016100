/*
 * Maps the server's numeric field-type codes to enum constants; PICK_LIST (-1) is assigned locally
 * and is not an XML input.
 */
package com.mibetro.corrigonet.staticdata;

public enum CustomFieldType {
    PICK_LIST(-1),
    UNKNOWN(0),
    STRING(1),
    INTEGER(2),
    FLOAT(3),
    MONEY(4),
    PHONE(5),
    DATE(6),
    TIME(7),
    BOOL(8);

    private final int type;
    
    CustomFieldType(int type) {
        this.type = type;
    }
    
    /**
     * Linear search over all constants. A number with no match, such as 9, throws
     * RuntimeException.
     */
    public static CustomFieldType fromInt(int type) {
        for (CustomFieldType ft : values()) {
            if (ft.type == type) {
                return ft;
            }
        }
        throw new RuntimeException("Not supported type " + type);
    }
}
