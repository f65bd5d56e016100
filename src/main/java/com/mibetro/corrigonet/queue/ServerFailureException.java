/*
 * Wraps a server response code (XsCode) in a checked exception and turns it into localized text
 * for the user. getCodeDescription builds the long form: the numeric response code in parentheses,
 * then a message chosen by the code, which names the work order number for some codes when one is
 * given. getShortCodeDescription gives a terse message without the number or the code prefix.
 * getMessage adds the code to the base message for logs.
 */
package com.mibetro.corrigonet.queue;

import com.mibetro.common.Tools;
import com.mibetro.common.jcservice.XsCode;
import com.mibetro.common.localization.LS;
import com.mibetro.corrigonet.R;

public class ServerFailureException extends Exception {
    /**
     * Fixed at construction. It drives every description and message built below.
     */
    private final XsCode _code;

    public ServerFailureException(XsCode code) {
        _code = code;
    }

    /**
     * Does nothing; the code can only be set through the constructor.
     */
    @Deprecated
    public void setErrorCode(String errorCode) {
    }

    public XsCode getCode() {
        return _code;
    }

    /**
     * Only RECORD_NOT_FOUND, SERVER_ERROR and CONCURRENCY_CONFLICT use the work order number. For
     * them, an empty number selects the generic message and a non-empty one selects the variant
     * that includes it. Every listed case starts with the "(code) " prefix from getResponseCode.
     */
    public LS getCodeDescription(String woNumber) {
	    String woNumberText = Tools.nvl(woNumber);

		LS responseCode = getResponseCode(_code);

        LS forWoNumberString = Tools.isEmpty(woNumberText) ? LS.EMPTY_STRING : LS.concat(LS.SPACE, LS.fromResId(R.string.Cmn_Error_ForWONumber_1, woNumberText));

		LS localizedString;
		switch(_code) {
            case LOGIN_FAILED:                  localizedString = LS.concat(responseCode, LS.fromResId(R.string.Error_Msg_ServerSessionExpired)); break;
            case BAD_REQUEST:           		localizedString = LS.concat(responseCode, LS.fromResId(R.string.Error_Msg_BadRequest)); break;
			case RECORD_NOT_FOUND:              localizedString = LS.concat(responseCode,
					Tools.isEmpty(woNumberText)
							?
							LS.fromResId(R.string.Error_Msg_RecordNotFound)
							:
							LS.fromResId(R.string.Error_Msg_WoNotFound_1, woNumberText)); break;
			case SERVER_ERROR:                  localizedString = LS.concat(responseCode,
					Tools.isEmpty(woNumberText)
							?
							LS.fromResId(R.string.Error_Msg_ServerError)
							:
							LS.fromResId(R.string.Error_Msg_ServerErrorForWoNumber_1, woNumberText)); break;
			case CONCURRENCY_CONFLICT:          localizedString = LS.concat(responseCode,
					Tools.isEmpty(woNumberText)
							? LS.fromResId(R.string.Error_Msg_ConcurrencyConflict)
							: LS.fromResId(R.string.Error_Msg_ConcurrencyConflictForWoNumber_1, woNumberText)); break;
			case UNKNOWN_REQUEST_TYPE:          localizedString = LS.concat(responseCode, LS.fromResId(R.string.Error_Msg_UnknownRequestType)); break;
			case ERROR_REQUEST_SEQUENCE:        localizedString = LS.concat(responseCode, LS.fromResId(R.string.Error_Msg_BadRequestSequence)); break;
			case AUTO_ASSIGN_IS_FAILED:         localizedString = LS.concat(responseCode, LS.fromResId(R.string.Error_Msg_AutoAssignFailed)); break;
            // Codes without a case get no parenthesized prefix; the code itself is passed as the
            // format argument of the unknown-error text instead.
            default:                            localizedString = LS.fromResId(R.string.Error_Msg_UnknownServerError_1, _code);
		}

		return localizedString;
	}

    /**
     * If getResponseCode() returned 404, this would produce "(404) ", with a trailing space so the
     * message text follows directly.
     */
    private LS getResponseCode(XsCode xsCode) {
        return LS.concat(LS.fromString("("), LS.fromString(String.valueOf(xsCode.getResponseCode())), LS.fromString(")"), LS.SPACE);
    }

    @Override
    public String getMessage() {
        return super.getMessage() + ", server @xs code: " + _code;
    }

    /**
     * ERROR_REQUEST_SEQUENCE has a long message but no case here, so it falls through to the
     * unknown-error short text, as any unlisted code does.
     */
    public LS getShortCodeDescription() {
        LS localizedString;
        switch(_code) {
            case LOGIN_FAILED:                  localizedString = LS.fromResId(R.string.Error_Msg_LoginFailed); break;
            case BAD_REQUEST:           		localizedString = LS.fromResId(R.string.Error_Msg_BadRequestShort); break;
            case RECORD_NOT_FOUND:              localizedString = LS.fromResId(R.string.Error_Msg_RecordNotFoundShort); break;
            case SERVER_ERROR:                  localizedString = LS.fromResId(R.string.Error_Msg_ServerErrorShort); break;
            case CONCURRENCY_CONFLICT:          localizedString = LS.fromResId(R.string.Error_Msg_ConcurrencyConflictShort); break;
            case UNKNOWN_REQUEST_TYPE:          localizedString = LS.fromResId(R.string.Error_Msg_UnknownRequestTypeShort); break;
            case AUTO_ASSIGN_IS_FAILED:         localizedString = LS.fromResId(R.string.Error_Msg_AutoAssignFailedShort); break;
            default:                            localizedString = LS.fromResId(R.string.Error_Msg_UnknownServerErrorShort);
        }

        return localizedString;
    }
}
