/*
 * Maps numeric contact address type codes to constants with a localized title, and sorts them into
 * email, phone or neither. Lookup by code is a linear scan that returns null for any code not
 * listed.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.localization.LS;
import com.mibetro.corrigonet.R;

public enum ContactType {

    PRIMARY_PHONE(1, R.string.Enum_ContactAddressType_PrimaryPhone),
    PRIMARY_EMAIL(2, R.string.Enum_ContactAddressType_PrimaryEmail),
    ALTERNATE_PHONE(3, R.string.Enum_ContactAddressType_AlternatePhone),
    MOBILE_OR_PAGER(4, R.string.Enum_ContactAddressType_Mobile),
    EMERGENCY_EMAIL(5, R.string.Enum_ContactAddressType_EmergencyEmail),
    EMERGENCY_PHONE(6, R.string.Enum_ContactAddressType_EmergencyPhone),
    ALTERNATE_EMAIL(7, R.string.Enum_ContactAddressType_AlternateEmail),
    
	EMAIL_1(8, R.string.Enum_ContactAddressType_Email1),
	EMAIL_2(9, R.string.Enum_ContactAddressType_Email2),
	EMAIL_3(10, R.string.Enum_ContactAddressType_Email3),
	HOME_PHONE(11, R.string.Enum_ContactAddressType_HomePhone),
	OFFICE_PHONE(12, R.string.Enum_ContactAddressType_OfficePhone),
	MOBILE_PHONE(13, R.string.Enum_ContactAddressType_MobilePhone),
	WAP(15, R.string.Enum_ContactAddressType_Wap),
	FAX(16, R.string.Enum_ContactAddressType_Fax),
	CONTACT(17, R.string.Enum_ContactAddressType_Contact),
	WEBSITE(18, R.string.Enum_ContactAddressType_Website),
	
	CONTACT_PERSON(19, R.string.Enum_ContactAddressType_ContactPerson);

	
	
	private static final String TAG = "ContactType";

	/**
	 * Code matched by fromInt; 14 is not used by any constant, so fromInt(14) returns null.
	 */
	private final int _type;
    private final int _titleResId;

	ContactType(int type, int titleResId) {
		this._type = type;
		this._titleResId = titleResId;
	}

    public LS getTitle() {
        return LS.fromResId(_titleResId);
    }

    public int getType() {
		return _type;
	}

	/**
	 * Callers must handle null for unknown codes, e.g. fromInt(20) or fromInt(0).
	 */
	public static ContactType fromInt(int type) {

		for (ContactType t : ContactType.values()) {
			if (t.getType() == type)
				return t;
		}
		return null;
	}
	
	/**
	 * Six constants count as email; WAP, FAX, CONTACT, WEBSITE and CONTACT_PERSON are neither
	 * email nor phone.
	 */
	public boolean isEmail() {
	    switch (this) {
            case PRIMARY_EMAIL :
            case EMERGENCY_EMAIL :
            case ALTERNATE_EMAIL :
            case EMAIL_1 :
            case EMAIL_2 : 
            case EMAIL_3 :
                return true;
            default:
                return false;
            }       
	}
	
	/**
	 * Seven constants count as phone, MOBILE_OR_PAGER included; FAX is not one of them.
	 */
	public boolean isPhone() {
	    switch (this) {
	        case PRIMARY_PHONE :
	        case ALTERNATE_PHONE :
	        case MOBILE_OR_PAGER :
	        case EMERGENCY_PHONE :
            case HOME_PHONE :
            case OFFICE_PHONE :
            case MOBILE_PHONE :
                return true;
             default :
                 return false;
	    }
	}
	
}
