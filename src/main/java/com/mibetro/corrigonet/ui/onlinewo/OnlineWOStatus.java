/*
 * Lists the work order statuses shown in the by-status summary. Each pairs the server's status id
 * with a title and the request type of the list opened when its row is clicked. Declaration order,
 * not id order, sets the row order in OnlineWOStatusActivity.DataSource.transform.
 */
package com.mibetro.corrigonet.ui.onlinewo;

import com.mibetro.common.Displayable;
import com.mibetro.common.localization.LS;
import com.mibetro.corrigonet.R;

/**
 * @see com.mibetro.corrigonet.ui.onlinewo.OnlineWORequestType#BY_STATUS
 */
public enum OnlineWOStatus implements Displayable, Comparable<OnlineWOStatus> {
    NEED_ATTENTION(6, R.string.Enum_OwlRequestKind_NeedsAttention, OnlineWORequestType.BY_STATUS_NEEDS_ATTENTION),
    NEW(1, R.string.Enum_OwlRequestKind_New, OnlineWORequestType.BY_STATUS_NEW),
    OPEN(2, R.string.Enum_OwlRequestKind_Open, OnlineWORequestType.BY_STATUS_OPEN),
    COMPLETED(3, R.string.Enum_OwlRequestKind_CompletedRecently, OnlineWORequestType.BY_STATUS_COMPLETED),
    CANCELLED(5, R.string.Enum_OwlRequestKind_CancelledRecently, OnlineWORequestType.BY_STATUS_CANCELLED),
    ON_HOLD(4, R.string.Enum_OwlRequestKind_OnHold, OnlineWORequestType.BY_STATUS_ON_HOLD);

    private final int _id;
    private final int _titleResId;
    private final OnlineWORequestType _requestType;

    OnlineWOStatus(int id, int titleResId, OnlineWORequestType type) {
        _id = id;
        _titleResId = titleResId;
        _requestType = type;
    }

    public int getId() {
        return _id;
    }

    @Override
    public LS getDisplayableName() {
        return LS.fromResId(_titleResId);
    }

    public OnlineWORequestType getRequestType() {
        return _requestType;
    }

    /**
     * Linear search over the six values; for example 4 gives ON_HOLD. An id not declared here
     * throws IllegalArgumentException instead of returning null.
     */
    public static OnlineWOStatus fromInt(int statusId) {
        for (OnlineWOStatus x : values()) {
            if (x.getId() == statusId) return x;
        }
        throw new IllegalArgumentException("Unexpected status ID for online WO");
    }
}
