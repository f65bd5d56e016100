/*
 * Lists the kinds of online work order list requests. Each carries the numeric id sent to the
 * server, a title resource, and whether the current scope applies to it. Ids do not follow
 * declaration order. WORKLOAD and WORKLOAD_ASSIGNEE share one title.
 */
package com.mibetro.corrigonet.ui.onlinewo;

import com.mibetro.common.localization.LS;
import com.mibetro.corrigonet.R;

public enum OnlineWORequestType {
    /**
     * Special value to represent state when there were no particular request type. When there
     * were required text search in online-mode.
     */
    FIND_WO(-1, R.string.Enum_OwlRequestKind_WoSearch, false),
    UNASSIGNED(1, R.string.Enum_OwlRequestKind_Unassigned, true),
    BY_STATUS(3, R.string.Enum_OwlRequestKind_SummaryByStatus, true),
    BY_STATUS_NEEDS_ATTENTION(5, R.string.Enum_OwlRequestKind_NeedsAttention, true),
    BY_STATUS_NEW(6, R.string.Enum_OwlRequestKind_New, true),
    BY_STATUS_COMPLETED(8, R.string.Enum_OwlRequestKind_CompletedRecently, true),
    BY_STATUS_CANCELLED(9, R.string.Enum_OwlRequestKind_CancelledRecently, true),
    BY_STATUS_ON_HOLD(10, R.string.Enum_OwlRequestKind_OnHold, true),
    BY_STATUS_OPEN(7, R.string.Enum_OwlRequestKind_Open, true),
    // Scope not supported
    PROVIDER_WORK(12, R.string.Enum_OwlRequestKind_ProvidersWork, false),
    // Scopes: required
    WORKLOAD(2, R.string.Enum_OwlRequestKind_Workload, true),
    // Scope not suitable
    WORKLOAD_ASSIGNEE(4, R.string.Enum_OwlRequestKind_Workload, false);

    /**
     * Numeric request id; TeamWorkByStatusMessage sends BY_STATUS's value, 3, as the request's t
     * attribute. FIND_WO uses -1 to mark a text search with no particular request.
     */
    private final int _typeId;
    private final int _titleResId;
    private final boolean _isScopeEnabled;

    OnlineWORequestType(int typeId, int titleResId, boolean isScopeEnabled) {
        _typeId = typeId;
        _titleResId = titleResId;
        _isScopeEnabled = isScopeEnabled;
    }

    public int getTypeId() {
        return _typeId;
    }

    public LS getDisplayableName() {
        return LS.fromResId(_titleResId);
    }

    public boolean isScopeEnabled() {
        return _isScopeEnabled;
    }

    /**
     * True only for WORKLOAD. WORKLOAD_ASSIGNEE has the same title but returns false and has scope
     * disabled.
     */
    public boolean supportsTeamScopeOnly() {
        return WORKLOAD == this;
    }

}
