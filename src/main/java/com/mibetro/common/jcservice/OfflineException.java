/*
 * Checked exception meaning the server could not be reached, with a flag saying whether its
 * message is for display. Only the two constructors that take a String set the flag, and then
 * getGuiMessage shows that text. Otherwise getGuiMessage returns the default offline text, even
 * when a wrapped cause supplies getMessage.
 */
package com.mibetro.common.jcservice;

import com.mibetro.common.localization.LS;
import com.mibetro.corrigonet.R;

public class OfflineException extends Exception {
    public final LS DEFAULT_OFFLINE_MESSAGE = LS.fromResId(R.string.Error_Msg_Offline);

    private final boolean _hasCustomMessage;

    public OfflineException() {
        _hasCustomMessage = false;
    }

    public OfflineException(Exception e) {
        super(e);
        _hasCustomMessage = false;
    }

    public OfflineException(String message) {
        super(message);
        _hasCustomMessage = true;
    }

    public OfflineException(String message, Throwable cause) {
        super(message, cause);
        _hasCustomMessage = true;
    }

    public boolean hasCustomMessage() {
        return _hasCustomMessage;
    }

    public LS getGuiMessage() {
        return getGuiMessage(DEFAULT_OFFLINE_MESSAGE);
    }

    public LS getGuiMessage(LS defaultMessage) {
        return _hasCustomMessage ? LS.fromString(this.getMessage()) : defaultMessage;
    }
}
