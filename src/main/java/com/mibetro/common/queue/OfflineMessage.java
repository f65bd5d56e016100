/*
 * Queue messages that can also be written in the custom parcel format.
 */
package com.mibetro.common.queue;

import com.mibetro.common.serialization.MibetroParcelable;

public interface OfflineMessage extends Message, MibetroParcelable {
}
