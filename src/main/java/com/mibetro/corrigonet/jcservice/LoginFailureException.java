/*
 * Records why a login failed, as a LoginErrorType plus, for LOGIN_FAILED, the server's numeric xlr
 * reason, and turns these into a localized message. Client throws it with a LoginErrorType for its
 * own checks and with an XlrCode read from the xlr attribute for LOGIN_FAILED replies.
 * getGuiMessage maps the type to a string resource and consults the xlr code only for
 * LOGIN_FAILED.
 */
package com.mibetro.corrigonet.jcservice;

import com.mibetro.common.Log;
import com.mibetro.common.localization.LS;
import com.mibetro.corrigonet.R;

public class LoginFailureException extends Exception {

	private static final String TAG = "LoginFailureException";
	private final XlrCode _xlrCode;
	private final LoginErrorType _xsCode;
	
	private LoginFailureException(LoginErrorType xsCode, XlrCode xlrCode) {
		_xsCode = xsCode;
		_xlrCode = xlrCode;
    }
	
	/**
	 * Without an xlr reason the code is UnknownCode, so isReinstallNeeded is false even for
	 * CLIENT_VERSION_IS_OUTDATED.
	 */
	public LoginFailureException(LoginErrorType xsCode) {
		this(xsCode, XlrCode.UnknownCode);
    }
	
    /**
     * Failures that carry an xlr code always have the type LOGIN_FAILED.
     */
    public LoginFailureException(XlrCode xlrCode) {
    	this(LoginErrorType.LOGIN_FAILED, xlrCode);
    }

	public LS getGuiMessage() {
		// retrieve it from the string resources
		LS xlrMessage;
		// Only LOGIN_FAILED looks at the xlr code; each other type maps to one fixed string.
		switch (_xsCode) {
			case LOGIN_FAILED:
				xlrMessage = getXlrMessage(_xlrCode);
				break;
            case BAD_TEAM_SCOPE:
                xlrMessage = LS.fromResId(R.string.Login_Error_BadTeamScope);
                break;
            case BAD_COMMUNITY_SCOPE:
                xlrMessage = LS.fromResId(R.string.Login_Error_BadCommunityScope);
                break;
            case CLIENT_VERSION_IS_OUTDATED:
                xlrMessage = LS.fromResId(R.string.Login_Error_ClientVersionOutdated);
				break;
			case INFINITE_REDIRECT:
				xlrMessage = LS.fromResId(R.string.Login_Error_InfiniteRedirect);
				break;
            case UNKNOWN:
            default:
				xlrMessage = LS.fromResId(R.string.Login_Error_Unknown);
        }
		return xlrMessage;
	}

	private static LS getXlrMessage(XlrCode xlr) {
		LS ls;
		switch (xlr) {
			case Success:
				// A failure carrying xlr 0 (Success) is logged as unexpected but still gets a
				// message.
				Log.e(TAG, "Unexpectedly getXlrMessage is called for xlr = 0");
				ls = LS.fromResId(R.string.Enum_XlrCode_Success);
				break;
			case PasswordExpired:
				ls = LS.fromResId(R.string.Enum_XlrCode_PasswordExpired);
				break;
			case InvalidLoginPassword:
				ls = LS.fromResId(R.string.Enum_XlrCode_InvalidCredentials);
				break;
			case DatabaseOffline:
				ls = LS.fromResId(R.string.Enum_XlrCode_SystemOffline);
				break;
			case CompanyUnknown:
				ls = LS.fromResId(R.string.Enum_XlrCode_InvalidCompany);
				break;
			case AccountLocked:
				ls = LS.fromResId(R.string.Enum_XlrCode_AccountLocked);
				break;
			case ForcedLogout:
				ls = LS.fromResId(R.string.Enum_XlrCode_ForcedLogout);
				break;
			case UpgradeClientVersion:
				ls = LS.fromResId(R.string.Enum_XlrCode_UpdateClient);
				break;
			case NonMobileUser7x:
				ls = LS.fromResId(R.string.Enum_XlrCode_7xNonMobileUser);
				break;
			case MobileClientsModuleDisabled:
				ls = LS.fromResId(R.string.Enum_XlrCode_MobileClientsModuleDisabled);
				break;
			case UnknownCode:
			default:
				ls = LS.fromResId(R.string.Enum_XlrCode_Unknown);
		}
		return ls;
	}

	@Override
	public String getMessage() {
		// Appends the error type to the base message, for example " [ BAD_TEAM_SCOPE ]".
		return super.getMessage() + " [ " + _xsCode + " ]";
	}

	public LoginErrorType getErrorType() {
		return _xsCode;
	}

	public boolean isReinstallNeeded() {
		return _xlrCode == XlrCode.UpgradeClientVersion;
	}

	/**
	 * Numeric xlr reasons as sent by the server; codes not listed here, such as 3, map to
	 * UnknownCode.
	 */
	enum XlrCode {
		UnknownCode(-1),
		Success(0),
		PasswordExpired(1),
		InvalidLoginPassword(2),
		DatabaseOffline(4),
		CompanyUnknown(5),
		AccountLocked(6),
		ForcedLogout(7),
		UpgradeClientVersion(8),
		NonMobileUser7x(9),
		MobileClientsModuleDisabled(10);

		private final int _xlr;

		XlrCode(int xlr) {
			_xlr = xlr;
		}

		public int getXlr() {
			return _xlr;
		}

		/**
		 * Linear search over the values; Client passes -1 when the reply has no xlr attribute,
		 * which also lands on UnknownCode.
		 */
		public static XlrCode fromServerValue(final int xlrCode) {
			for(XlrCode code : XlrCode.values()) {
				if(code.getXlr() == xlrCode) {
					return code;
				}
			}
			return XlrCode.UnknownCode;
		}
	}
}
