package com.mibetro.common.ui.activities.edit;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.ui.core.BaseActivity;

/**
 * ResultHandler among other properties (required, positiveButtonKind, negativeButtonTitle)
 * is used for configuration of edit activities
 */
public interface ResultHandler<ResultT> extends MibetroParcelable {

    /**
     * Called with the activity on save. The implementation decides whether and how the activity
     * finishes.
     */
    public void handleResult(BaseActivity activity, ResultT result);

}
