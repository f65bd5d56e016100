/*
 * Maps the integer alert type ids sent by the server to named reasons, each paired with a string
 * resource for its displayed title. fromId scans the constants in declaration order and returns
 * the first whose id matches, falling back to Unknown.
 */
package com.mibetro.corrigonet.alert;

import com.mibetro.common.localization.LS;
import com.mibetro.corrigonet.R;

public enum ServerAlertReason {
    /**
     * No other constant uses -1. fromId also returns Unknown for unmapped ids such as 0 or 5,
     * since no constant has either.
     */
    Unknown(-1,R.string.Enum_ServerAlertType_UnknownAlert),
    Emergency(1, R.string.Enum_ServerAlertType_WoEmergency),
    Reminder(2, R.string.Enum_ServerAlertType_WoReminder),
    Rescheduled(3, R.string.Enum_ServerAlertType_WoRescheduled),
    Attention(4, R.string.Enum_ServerAlertType_WoAttention),
    New(6, R.string.Enum_ServerAlertType_WoAssigned),
    Dissatisfied(7, R.string.Enum_ServerAlertType_WoDissatisfied),
    /**
     * AssignedOverdue and PropertyOverdue share one title resource, so both display the same name
     * while keeping separate ids.
     */
    AssignedOverdue(8, R.string.Enum_ServerAlertType_WoOverdue),
    PropertyOverdue(9, R.string.Enum_ServerAlertType_WoOverdue),
    NewRequest(10, R.string.Enum_ServerAlertType_WoNewRequest),
    Estimate(11, R.string.Enum_ServerAlertType_WoNeedsEstimate),
    Cancelled(12, R.string.Enum_ServerAlertType_WoCancelled),
    Complete(13, R.string.Enum_ServerAlertType_WorkPlanCompleted),
    Unassigned(14, R.string.Enum_ServerAlertType_WoReassigned),
    OnHold(15, R.string.Enum_ServerAlertType_WoOnHold),
    PriorityChanged(16, R.string.Enum_ServerAlertType_WoPriorityChanged),
    VisitOverdue(17, R.string.Enum_ServerAlertType_WoVisitOverdue),
    ImpairmentOverdue(18, R.string.Enum_ServerAlertType_ImpairmentOverdue),
    ImpairmentWellOverdue(19, R.string.Enum_ServerAlertType_ImpairmentWellOverdue),
    WoQuoteSubmitted(20, R.string.Enum_ServerAlertType_WoQuoteSubmitted),
    TenantCOIExpiration(21, R.string.Enum_ServerAlertType_TenantCOIExpiration);

    private final int _id;
    private final int _titleResId;

    ServerAlertReason(int id, int titleResId) {
        _id = id;
        _titleResId = titleResId;
    }

    public LS getDisplayableName() {
        // Returns a new LS for the title resource on each call; the text itself is looked up where
        // the LS is resolved, as getContext().getString does in AlertManager.
        return LS.fromResId(_titleResId);
    }

    public int getId() {
        return _id;
    }

    public static ServerAlertReason fromId(int id) {
        // values() returns a new array on each call; with 21 constants the scan stays short.
        for (ServerAlertReason reason : ServerAlertReason.values()) {
            if (reason.getId() == id) {
                return reason;
            }
        }
        return Unknown;
    }
}
