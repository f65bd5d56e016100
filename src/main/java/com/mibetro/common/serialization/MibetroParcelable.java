package com.mibetro.common.serialization;

/**
 * Custom parcel format, written through ParcelWriter and wrapped by MibetroParcelableWrapper for
 * the Android framework.
 */
public interface MibetroParcelable {
    void writeToParcel(ParcelWriter pw);
}
