/*
 * Gives stateless actions matching empty parcel support: writeToParcel writes nothing and the
 * ParcelReader constructor reads nothing, so both sides stay in step.
 */
package com.mibetro.common.ui.core;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

/** Base class for stateless Parcelable ActivityAction */
public abstract class SimpleActivityAction<ActivityT extends MibetroActivity>
        implements ParcelableActivityAction<ActivityT> {

    public SimpleActivityAction() {
    }

    @SuppressWarnings("unused")
    public SimpleActivityAction(ParcelReader in) {
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
    }
}
