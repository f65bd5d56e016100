/*
 * The write side that matches BundleReader. Plain Android values go straight into a bundle, while
 * Mibetro parcelables, bundleable state and class objects are converted first, so each of those
 * needs its matching reader method to get the value back.
 */
package com.mibetro.common.serialization;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public interface BundleWriter {
    void putBoolean(final String key, final boolean value);
    void putByte(final String key, final byte value);
    void putChar(final String key, final char value);
    void putShort(final String key, final short value);
    void putInt(final String key, final int value);
    void putLong(final String key, final long value);
    void putFloat(final String key, final float value);
    void putDouble(final String key, final double value);
    void putString(final String key, final String value);
    void putCharSequence(final String key, final CharSequence value);
    void putParcelable(final String key, final Parcelable value);
    void putParcelableArray(final String key, final Parcelable[] value);
    void putParcelableArrayList (final String key, final ArrayList<? extends Parcelable> value);
    <T extends MibetroParcelable> void putMibetroParcelableList(final String key, final List<T> value);
    void putSparseParcelableArray (final String key, final SparseArray<? extends Parcelable> value);
    void putIntegerArrayList(String key, ArrayList<Integer> value);
    void putStringArrayList(String key, ArrayList<String> value);
    /**
     * MibetroBundle runs the value through SerializationUtils.assertGoodSerializable before
     * storing it.
     */
    void putSerializable(String key, Serializable value);
    void putBooleanArray(String key, boolean[] value);
    void putByteArray(String key, byte[] value);
    void putShortArray(String key, short[] value);
    void putCharArray(String key, char[] value);
    void putIntArray(String key, int[] value);
    void putLongArray(String key, long[] value);
    void putFloatArray(String key, float[] value);
    void putDoubleArray(String key, double[] value);
    void putStringArray(String key, String[] value);

    <T> void putSerializedClassObject(final String key, final Class<T> clazz);
    void putBundle(String key, Bundle value);
    /**
     * Stores the object's state as a nested bundle under key, so a later
     * readMibetroBundleableState with the same key restores it into an object supplied by the
     * caller.
     */
    void writeMibetroBundleableState(final String key, MibetroBundleable bundelable);
    <T extends MibetroBundleable> void writeListStateToBundle(final String key, List<T> bundleables);
    /**
     * The value is stored inside a platform Parcelable wrapper; read it with getMibetroParcelable,
     * because getParcelable would give back the wrapper.
     */
    void putMibetroParcelable(String key, MibetroParcelable value);
}
