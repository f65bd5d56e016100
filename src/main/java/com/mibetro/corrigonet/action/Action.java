/*
 * Lists the work order actions, each pairing a localized label resource with a one-character
 * request type code that ActionMessage writes as the "t" attribute of its request; getLabel and
 * getDisplayableName both return the same label.
 */
package com.mibetro.corrigonet.action;

import com.mibetro.common.Displayable;
import com.mibetro.common.localization.LS;
import com.mibetro.corrigonet.R;

public enum Action implements Displayable
{
    PICKUP(R.string.Enum_WoAction_PickUp, 'p'), 
    PICKUP_START(R.string.Enum_WoAction_PickUpAndStart, 'X'), 
    START(R.string.Enum_WoAction_Start, 's'), 
    PAUSE(R.string.Enum_WoAction_Pause, 'u'), 
    CANCEL(R.string.Enum_WoAction_Cancel, 'n'), 
    COMPLETE(R.string.Enum_WoAction_Complete, 'c'), 
    NEED_ATTN(R.string.Enum_WoAction_NeedAttention, 'a'), 
    ONHOLD(R.string.Enum_WoAction_PutOnHold, 'h'), 
    REOPEN(R.string.Enum_WoAction_Reopen, 'r');

    private final int _labelResId;
    /**
     * The codes are distinct across all nine constants, so the server can tell the actions apart
     * by this character alone.
     */
    private final char _requestType;

    Action(int labelResId, char requestType)
    {
        _labelResId = labelResId;
        _requestType = requestType;
    }
    public LS getLabel()
    {
        return LS.fromResId(_labelResId);
    };

    public char getRequestType()
    {
        return _requestType;
    }

    public LS getDisplayableName()
    {
        return LS.fromResId(_labelResId);
    }

}
