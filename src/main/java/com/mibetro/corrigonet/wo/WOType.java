/*
 * Work-order types, each paired with a numeric id and a string resource for its caption.
 * valueOf(int) maps an id back to its constant.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.localization.LS;
import com.mibetro.corrigonet.R;

public enum WOType {

	Basic(1, R.string.Enum_WoType_Basic),
	PmRm(2, R.string.Enum_WoType_PmRm),
	Turn(3, R.string.Enum_WoType_Turn),
	Request(4, R.string.Enum_WoType_Request),
	Unknown(0, R.string.Cmn_Value_Unknown);

	private final int _value;
	private final int _titleResId;

	WOType(int type, int titleResId) {
		this._value = type;
		_titleResId = titleResId;
	}

	public int getId() {
		return _value;
	}

	public LS getCaption() {
		return LS.fromResId(_titleResId);
	}

	/**
	 * Linear search over every constant. An id with no match, such as 9, throws
	 * IllegalArgumentException rather than returning Unknown, which only id 0 reaches.
	 */
	public static WOType valueOf(int value) {
		for (WOType status : WOType.values()) {
			if (status._value == value) {
				return status;
			}
		}
		throw new IllegalArgumentException("Incorrect parameter: " + value);
	}
}
