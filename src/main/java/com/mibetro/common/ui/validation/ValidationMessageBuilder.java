/*
 * Collects validation warnings as localized lines, one line per failed check, joined by new lines
 * into a single LS text. Callers run the check and add methods while validating a form, then call
 * hasErrors, or call checkAndShowError, which hands the whole text to a BaseActivity. The
 * resource-id overloads wrap the id with LS.fromResId and delegate to the LS versions.
 */
package com.mibetro.common.ui.validation;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.corrigonet.R;

public class ValidationMessageBuilder {
    /**
     * Accumulated message text, empty until the first warning is added.
     */
    private LS _error = LS.EMPTY_STRING;
    private boolean _isFirstLine = true;

    /**
     * Puts LS.NEW_LINE before every line except the first, so the text never starts with a
     * separator; for example, warnings A then B give A, a new line, then B.
     */
    private void addLine(LS s) {
        if(!_isFirstLine) {
            _error = LS.concat(_error, LS.NEW_LINE);
        } else {
            _isFirstLine = false;
        }
        _error = LS.concat(_error, s);
    }

    public void addWarning(LS s) {
        addLine(s);
    }

    public void addWarning(int resId) {
        addLine(LS.fromResId(resId));
    }

    public void addEmptyWarning(LS s) {
        addLine(LS.fromResId(R.string.Cmn_Validation_Required_1, s));
    }

    public void addEmptyWarning(int resId) {
        addEmptyWarning(LS.fromResId(resId));
    }

    public void addTooShortWarning(LS s, int length) {
        addLine(LS.fromResId(R.string.Cmn_Validation_TooShort_2, s, length));
    }

    public void checkEmptyWarning(String text, LS fieldName) {
        if(Tools.isEmpty(text)) {
            addEmptyWarning(fieldName);
        }
    }

    public void checkEmptyWarning(String text, int resId) {
        checkEmptyWarning(text, LS.fromResId(resId));
    }

    public void checkTooShortWarning(String text, int minLength, LS fieldName) {
        // Empty text is left to checkEmptyWarning, and a minLength of zero or less turns the check
        // off; for example, "ab" with minLength 3 adds a warning that names the field and 3.
        if(!Tools.isEmpty(text) && (minLength>0) && (text.length()<minLength)) {
            addTooShortWarning(fieldName, minLength);
        }
    }

    public void checkTooShortWarning(String text, int minLength, int resId) {
        checkTooShortWarning(text, minLength, LS.fromResId(resId));
    }

    public void checkTooLongWarning(String text, int maxLength, LS fieldName) {
        // Uses the same guards as the too-short check: "abcd" with maxLength 3 adds a warning,
        // while empty text or a maxLength of 0 adds none.
        if(!Tools.isEmpty(text) && (maxLength>0) && (text.length()>maxLength)) {
            addLine(LS.fromResId(R.string.Cmn_Validation_TooLong_2, fieldName, maxLength));
        }
    }

    public void checkTooLongWarning(String text, int maxLength, int resId) {
        checkTooLongWarning(text, maxLength, LS.fromResId(resId));
    }

    public void addGenericInvalidWarning(LS fieldName) {
        addLine(LS.fromResId(R.string.Cmn_Validation_Invalid_1, fieldName));
    }

    public void addGenericInvalidWarning(int resId) {
        addGenericInvalidWarning(LS.fromResId(resId));
    }

    public boolean hasErrors() {
        return !_error.isEmpty();
    }

    public void showError(BaseActivity activity) {
        activity.showValidationError(_error);
    }
    
    /**
     * @return true if no errors
     */
    public boolean checkAndShowError(BaseActivity activity) {
        if(hasErrors()) {
            showError(activity);
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return LS.toDebugString(_error);
    }
}
