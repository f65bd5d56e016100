/*
 * Defines the read side of the serialization format used by ParcelAdapter. Each method takes the
 * next value written by the matching ParcelWriter method, so the calls must come in exactly the
 * order in which the values were written. A call in the wrong order either misreads later data or,
 * for framed values, throws.
 */
package com.mibetro.common.serialization;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseBooleanArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public interface ParcelReader {
    public abstract byte readByte();

    public abstract <T extends MibetroParcelable> List<T> readTypedList();

    public abstract <T extends Serializable> List<T> readSerializableList();

    public abstract ArrayList<String> readStringArrayList();

    public abstract String[] readStringArray();

    public abstract List<Integer> readIntegerList();

    public abstract <T extends Parcelable> T readParcelable();

    /**
     * Returns null when the writer stored a null object; otherwise it returns an instance of the
     * class named in the stream, cast unchecked to T.
     */
    public abstract <T extends MibetroParcelable> T readMibetroParcelable();

    public abstract <T extends Serializable> T readSerializable();

    public abstract Bundle readBundle();

    public abstract Parcel readParcel();

    public abstract boolean readBool();

    public abstract char readChar();

    public abstract int readInt();

    public abstract long readLong();

    public abstract float readFloat();

    public abstract double readDouble();

    public abstract String readString();

    public abstract <T> Class<T> readSerializedClassObject();

    public abstract SparseBooleanArray readSparseBooleanArray();

    public abstract <KeyT extends Serializable, T extends MibetroParcelable> HashMap<KeyT, T> readMibetroParcelableHashMap();
}
