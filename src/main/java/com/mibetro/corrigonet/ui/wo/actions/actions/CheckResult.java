/*
 * An immutable outcome of one completion check: a success, warning or failure code plus an
 * optional localized message. The factories wrap a string resource id for warnings and failures,
 * while success has no message.
 */
package com.mibetro.corrigonet.ui.wo.actions.actions;

import com.mibetro.common.localization.LS;

public class CheckResult {
    public enum CheckResultCode {
        SUCCESS,
        WARNING,
        FAILURE
    }

    private final CheckResultCode _code;
    private final LS              _message;

    public CheckResult(CheckResultCode code, LS message) {
        _code = code;
        _message = message;
    }

    public static CheckResult successResult() {
        return new CheckResult(CheckResultCode.SUCCESS, null);
    }

    public static CheckResult warningResult(int messageResId) {
        return new CheckResult(CheckResultCode.WARNING, LS.fromResId(messageResId));
    }

    public static CheckResult failureResult(int messageResId) {
        return new CheckResult(CheckResultCode.FAILURE, LS.fromResId(messageResId));
    }

    public CheckResultCode getCode() {
        return _code;
    }

    /**
     * Returns null for results built by successResult, so check the code before showing it.
     */
    public LS getMessage() {
        return _message;
    }
}
