/*
 * Checked exception that pairs an LS message with an optional cause, so a catcher can show the
 * message through getFriendlyMessage while still reaching the underlying throwable.
 */
package com.mibetro.common;

import com.mibetro.common.localization.LS;

public class UserFriendlyException extends Exception
{
    private final LS _userFriendlyMessage;

    public UserFriendlyException(LS userFriendlyMessage)
    {
        _userFriendlyMessage = userFriendlyMessage;
    }

    public UserFriendlyException(LS userFriendlyMessage, Throwable throwable)
    {
        super(throwable);
        _userFriendlyMessage = userFriendlyMessage;
    }

    public LS getFriendlyMessage()
    {
        return _userFriendlyMessage;
    }
}
