/*
 * Provider connection states, each paired with a numeric id used on the wire and a string resource
 * for its display name.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.Displayable;
import com.mibetro.common.localization.LS;
import com.mibetro.corrigonet.R;

public enum ProviderStatus implements Displayable {

	/**
	 * Id -1 is also the result fromInt gives for any id it does not recognise.
	 */
	Unknown(-1, R.string.Cmn_Value_Unknown),
	NotProvider(0, R.string.Enum_ProviderState_NotAProvider),
	NotConnected(1, R.string.Enum_ProviderState_NotConnected),
	Suspended(2, R.string.Enum_ProviderState_Suspended),
	Connected(3, R.string.Enum_ProviderState_Connected),
	Invited(4, R.string.Enum_ProviderState_Invited);
	
	private final int _statusId;
	private final int _titleResId;

	ProviderStatus(int statusId, int titleResId) {
		this._statusId = statusId;
		this._titleResId = titleResId;
	}
	
	public int toInt() {
		return _statusId;
	}

	/**
	 * Linear search over all constants. Example: 3 gives Connected, while 7 matches nothing and
	 * gives Unknown instead of null or an exception.
	 */
	public static ProviderStatus fromInt(int statusId) {
		for (ProviderStatus status: values()) {
			if (status.toInt() == statusId) {
				return status;
			}
		}
		return Unknown;	
	}

	public LS getDisplayableName() {
		return LS.fromResId(_titleResId);
	}

}
