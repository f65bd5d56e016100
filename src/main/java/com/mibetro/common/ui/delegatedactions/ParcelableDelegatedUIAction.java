package com.mibetro.common.ui.delegatedactions;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.ui.core.MibetroActivity;

/**
 * Encapsulates UI action, which should be performed after some asynchronous UI operation is finished
 */
public interface ParcelableDelegatedUIAction<ActivityT extends MibetroActivity> extends DelegatedUIAction<ActivityT>, MibetroParcelable {
}
