/*
 * Callback run when an item is picked in a selection list; parcelable so it can travel inside an
 * intent.
 */
package com.mibetro.corrigonet.ui.scope;

import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.corrigonet.MibetroContext;

public interface SelectionHandler extends MibetroParcelable {
    void onClick(MibetroContext context, BaseOnlineListDataObject selected);
}
