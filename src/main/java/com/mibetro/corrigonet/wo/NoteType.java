/*
 * Maps one-letter note type codes to constants; fromString logs an error and returns UNKNOWN for
 * null or any unmatched code.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.Log;

public enum NoteType {

    UNKNOWN(null),
    REGULAR("R"),
    PUBLIC("G"),
    COMPLETION("C"),
    RECEIVED("D"),
    SENT("W");
    
    private static final String TAG = "NoteType";

    private final String _type;
    
	NoteType(String type) {
		this._type = type;
	}
	
	public String getValue() {
		return _type;
	}
	
	public static NoteType fromString(String type) {

		for (NoteType t : NoteType.values()) {
			// UNKNOWN's null value never matches, because a null input fails this check before
			// equals runs.
			if ((type != null) && type.equals(t.getValue()))
				return t;
		}
		Log.e("NoteType fromString", "not supported " + type + "  by NoteType");

		return UNKNOWN;
	}
	
	
}
