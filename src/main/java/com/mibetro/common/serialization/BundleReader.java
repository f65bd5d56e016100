/*
 * Each getter pairs with a put method of BundleWriter under the same key. Values written through
 * the Mibetro-specific put methods must be read with the matching Mibetro getter, because what is
 * stored is a wrapper, a nested bundle or a class name, not the value itself.
 */
package com.mibetro.common.serialization;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Read-side view of a bundle. Besides plain Android types, it reads Mibetro parcelables, nested
 * bundleable state and class objects stored by name.
 */
public interface BundleReader {
    boolean getBoolean(final String key);
    boolean getBoolean(final String key, final boolean defaultValue);
    byte getByte(final String key);
    /**
     * Unlike the single-argument form, this overload returns a boxed Byte.
     */
    Byte getByte(final String key, final byte defaultValue);
    char getChar(final String key);
    char getChar(final String key, final char defaultValue);
    short getShort(final String key);
    short getShort(final String key, final short defaultValue);
    int getInt(final String key);
    int getInt(final String key, final int defaultValue);
    long getLong(final String key);
    long getLong(final String key, final long defaultValue);
    float getFloat(final String key);
    float getFloat(final String key, final float defaultValue);
    double getDouble(final String key);
    double getDouble(final String key, final double defaultValue);
    String getString(final String key);
    CharSequence getCharSequence(final String key);
    Bundle getBundle(final String key);
    <T extends Parcelable> T getParcelable(final String key);
    <T extends Parcelable> ArrayList<T> getParcelableArrayList(final String key);
    <T extends MibetroParcelable> List<T> getMibetroParcelableList(final String key);
    <T extends Parcelable> SparseArray<T> getSparseParcelableArray(final String key);
    <T extends Serializable>  T getSerializable(final String key);
    ArrayList<Integer> getIntegerArrayList(final String key);
    ArrayList<String> getStringArrayList(final String key);
    boolean[] getBooleanArray(final String key);
    byte[] getByteArray(final String key);
    short[] getShortArray(final String key);
    char[] getCharArray(final String key);
    int[] getIntArray(final String key);
    long[] getLongArray(final String key);
    float[] getFloatArray(final String key);
    double[] getDoubleArray(final String key);
    String[] getStringArray(final String key);

    <T> Class<T> getSerializedClassObject(final String key);
    /**
     * Fills an object the caller has already built from the nested bundle under key, rather than
     * creating a new one, so any fields the bundle lacks keep their current values.
     */
    void readMibetroBundleableState(final String key, MibetroBundleable bundelable);
    <T extends MibetroBundleable> void readListStateFromBundle(final String key, List<T> bundleables);
    <T extends MibetroParcelable> T getMibetroParcelable(final String key);
}
