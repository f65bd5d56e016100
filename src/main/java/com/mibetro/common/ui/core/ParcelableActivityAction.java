/*
 * Joins ActivityAction and MibetroParcelable so actions can be parceled.
 */
package com.mibetro.common.ui.core;

import com.mibetro.common.serialization.MibetroParcelable;

public interface ParcelableActivityAction<ActivityT extends MibetroActivity> extends ActivityAction<ActivityT>, MibetroParcelable {
}
