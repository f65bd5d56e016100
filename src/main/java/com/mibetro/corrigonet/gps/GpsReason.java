/*
 * Reasons a location fix is recorded, each pairing the one-character code sent to the server with
 * a string resource for its localized title.
 */
package com.mibetro.corrigonet.gps;

import com.mibetro.common.localization.LS;
import com.mibetro.corrigonet.R;

public enum GpsReason {
    PICKUP('A', R.string.Enum_GpsReason_PickedUp),
    COMPLETE('C', R.string.Enum_GpsReason_Completed),
    CANCEL('E', R.string.Enum_GpsReason_Cancelled),
    ON_HOLD('H', R.string.Enum_GpsReason_PutOnHold),
    NEED_ATTENTION('N', R.string.Enum_GpsReason_NeedsAttention),
    PAUSE('P', R.string.Enum_GpsReason_Paused),
    START('S', R.string.Enum_GpsReason_Started),
    REOPEN('R', R.string.Enum_GpsReason_ReOpened),
    DISTANCE('D', R.string.Enum_GpsReason_Distance),
    TIME('T', R.string.Enum_GpsReason_Time),
    USER_FIX('U', R.string.Enum_GpsReason_UserFix);

    private final char _reasonId;
    private final int _titleResId;

    GpsReason(char reasonId, int titleResId) {
        _reasonId = reasonId;
        _titleResId = titleResId;
    }

    /**
     * GpsRequestData.getReasonCode turns this character into the request's reason code.
     */
    public char getReasonId() {
        return _reasonId;
    }

    /**
     * Wraps the resource id in an LS; GpsRequestData.getReasonRef puts it in the middle of the
     * reason text.
     */
    public LS getTitle() {
        return LS.fromResId(_titleResId);
    }
}
