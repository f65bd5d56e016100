/*
 * A concrete list wrapper that writes and reads each element through the parcel's own Mibetro
 * parcelable calls.
 */
package com.mibetro.common.serialization;

import java.util.List;

public class MibetroParcelableListWrapper<T extends MibetroParcelable> extends BaseParcelableListWrapper<T> {

    private MibetroParcelableListWrapper(ParcelReader in) {
        super(in);
    }

    public MibetroParcelableListWrapper(List<T> inner) {
        super(inner);
    }

    @Override
    protected void writeElem(ParcelWriter dest, T elem) {
        dest.writeMibetroParcelable(elem);
    }

    @Override
    protected T readElem(ParcelReader in) {
        return in.readMibetroParcelable();
    }

}
