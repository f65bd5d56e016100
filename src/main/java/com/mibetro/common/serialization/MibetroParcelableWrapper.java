/*
 * Lets a MibetroParcelable be stored in a Bundle. writeToParcel writes the inner value through a
 * ParcelAdapter, and CREATOR builds a new wrapper by reading that value back from a Parcel the
 * same way.
 */
package com.mibetro.common.serialization;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Bridges a MibetroParcelable to the Android Parcelable contract, so it can be stored in a Bundle.
 */
public class MibetroParcelableWrapper<T extends MibetroParcelable> implements Parcelable {
    /**
     * Android looks up this field by the name CREATOR when unparceling, so it must stay public,
     * static and named exactly this.
     */
    public static final Creator<MibetroParcelableWrapper> CREATOR = new Creator<MibetroParcelableWrapper>() {
        @Override
        public MibetroParcelableWrapper createFromParcel(Parcel source) {
            return new MibetroParcelableWrapper(source);
        }

        @Override
        public MibetroParcelableWrapper[] newArray(int size) {
            return new MibetroParcelableWrapper[size];
        }
    };

    ///////////////////////////////////////////////////

    private final T _inner;

    ///////////////////////////////////////////////////

    private MibetroParcelableWrapper(Parcel in) {
        ParcelReader reader = new ParcelAdapter(in);
        // The cast is unchecked, so a value of the wrong type only shows up when getInner's result
        // is used.
        _inner = (T) reader.readMibetroParcelable();
    }

    ///////////////////////////////////////////////////

    public MibetroParcelableWrapper(T inner) {
        _inner = inner;
    }

    public T getInner() {
        return _inner;
    }

    ///////////////////////////////////////////////////


    @Override
    public int describeContents() {
        // Zero means the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This must match the reading constructor: a single inner value, written with
        // writeMibetroParcelable.
        ParcelWriter writer = new ParcelAdapter(dest);
        writer.writeMibetroParcelable(_inner);
    }
}
