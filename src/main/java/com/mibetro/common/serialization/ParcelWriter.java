/*
 * Defines the write side of the format that ParcelReader reads back. An object writes its fields
 * through these calls, and the reader must replay the same calls in the same order to rebuild it.
 * Framed values such as Parcelables, Serializables, bundles and nested MibetroParcelables let a
 * mismatched reader fail at a known point rather than read garbage.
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

public interface ParcelWriter {
    public abstract void writeBool(boolean val);

    public abstract void writeChar(char val);

    public abstract void writeByte(byte val);

    public abstract void writeInt(int val);

    public abstract void writeLong(long val);

    public abstract void writeFloat(float val);

    public abstract void writeDouble(double val);

    public abstract void writeString(String val);

    public abstract <T extends MibetroParcelable> void writeTypedList(List<T> val);

    public abstract <T extends Serializable> void writeSerializableList(List<T> val);

    public abstract void writeStringArrayList(ArrayList<String> val);

    public abstract void writeStringArray(String[] val);

    public abstract void writeIntegerList(List<Integer> val);

    /**
     * Accepts null, which the reader returns as null. A non-null object must be a class that the
     * reader can load by name and construct from a ParcelReader.
     */
    public abstract void writeMibetroParcelable(MibetroParcelable parcelable);

    public abstract void writeParcelable(Parcelable p, int parcelableFlags);

    public abstract void writeSerializable(Serializable s);

    public abstract void writeBundle(Bundle val);

    public abstract void writeParcel(Parcel val);

    public abstract <T> void writeSerializedClassObject(Class<T> clazz);

    public abstract void writeSparseBooleanArray(SparseBooleanArray map);

    public abstract <KeyT extends Serializable, T extends MibetroParcelable> void writeMibetroParcelableHashMap(HashMap<KeyT, T> map);
}
