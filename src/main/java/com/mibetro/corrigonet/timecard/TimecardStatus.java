/*
 * Maps the server's integer timecard-day status codes to enum constants and their localized
 * labels.
 */
package com.mibetro.corrigonet.timecard;

import com.mibetro.common.localization.LS;
import com.mibetro.corrigonet.R;

public enum TimecardStatus {

    /**
     * OPEN carries title resource id 0, while the other constants point to string resources.
     */
    OPEN             (0, 0),
    APPROVED         (1, R.string.Enum_TimeCardDayStatus_Approved),
    EXPORTED         (2, R.string.Enum_TimeCardDayStatus_Exported);

    private final int _statusId;
    private final int _titleResId;

    TimecardStatus(int statusId, int titleResId) {
        _statusId = statusId;
        _titleResId = titleResId;
    }

    public int toInt() {
        return _statusId;
    }

    public LS getLabel() {
        return LS.fromResId(_titleResId);
    }

    /**
     * Scans values() in order and returns the first constant with a matching code; for example 2
     * returns EXPORTED, and an unlisted code such as 3 throws a RuntimeException.
     */
    public static TimecardStatus fromInt(int typeId) {
        for (TimecardStatus ts : TimecardStatus.values()) {
            if (ts.toInt() == typeId) {
                return ts;
            }
        }
        throw new RuntimeException("Timecard status not found!");
    }
}
