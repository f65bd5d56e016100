/*
 * Wraps a single Android Bundle and passes most calls straight through; the Mibetro-specific calls
 * add structure on top. A MibetroParcelable is stored inside a MibetroParcelableWrapper, and a
 * list of them inside a MibetroParcelableListWrapper that is wrapped in turn. Bundleable state
 * goes into a fresh nested bundle, itself wrapped by a new MibetroBundle, and a class object is
 * kept as its name string. Each read method undoes the same steps, so a value must be read with
 * the method that matches how it was written.
 */
package com.mibetro.common.serialization;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;

import com.mibetro.common.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapts an Android Bundle to the BundleReader and BundleWriter interfaces. Mibetro parcelables
 * are wrapped so the platform bundle can hold them.
 */
public class MibetroBundle implements BundleReader, BundleWriter{

    /**
     * Takes the runtime class's simple name, so a subclass logs under its own name; it is used
     * only by the debug messages below.
     */
    private final String TAG = getClass().getSimpleName();

    ///////////////////////////////////////////////////////

    private final Bundle _bundle;

    ///////////////////////////////////////////////////////

    public MibetroBundle(final Bundle bundle) {
        // Because null is rejected here, later calls can use _bundle without checking it. The
        // reference is kept rather than copied, so every write also shows up in the caller's
        // Bundle.
        if (bundle == null) {
            throw new IllegalArgumentException("bundle is null");
        }
        _bundle = bundle;
    }

    ///////////////////////////////////////////////////////

    public void putBoolean(final String key, final boolean value) {
        // Each put replaces any value already stored under the same key, whatever its type.
        _bundle.putBoolean(key, value);        
    }

    public void putByte(final String key, final byte value) {
        _bundle.putByte(key, value);        
    }

    public void putChar(final String key, final char value) {
        _bundle.putChar(key, value);        
    }

    public void putShort(final String key, final short value) {
        _bundle.putShort(key, value);        
    }

    public void putInt(final String key, final int value) {
        _bundle.putInt(key, value);        
    }

    public void putLong(final String key, final long value) {
        _bundle.putLong(key, value);        
    }

    public void putFloat(final String key, final float value) {
        _bundle.putFloat(key, value);        
    }

    public void putDouble(final String key, final double value) {
        _bundle.putDouble(key, value);        
    }

    public void putString(final String key, final String value) {
        _bundle.putString(key, value);        
    }

    public void putCharSequence(final String key, final CharSequence value) {
        _bundle.putCharSequence(key, value);        
    }

    public void putParcelable(final String key, final Parcelable value) {
        _bundle.putParcelable(key, value);        
    }

    public void putParcelableArray(final String key, final Parcelable[] value) {
        _bundle.putParcelableArray(key, value);        
    }

    public void putParcelableArrayList(final String key, final ArrayList<? extends Parcelable> value) {
        _bundle.putParcelableArrayList(key, value);        
    }

    /**
     * The list travels as one wrapped parcelable. Read it back only with getMibetroParcelableList,
     * or the cast will fail.
     */
    public <T extends MibetroParcelable> void putMibetroParcelableList(final String key, final List<T> value) {
        // The whole list, including a null list, becomes one object so it can go through
        // putMibetroParcelable. A null list comes back as null because the list wrapper encodes it
        // as count -1.
        final MibetroParcelableListWrapper<T> wrapper = new MibetroParcelableListWrapper<T>(value);
        putMibetroParcelable(key, wrapper);
    }

    public void putSparseParcelableArray(final String key, final SparseArray<? extends Parcelable> value) {
        _bundle.putSparseParcelableArray(key, value);        
    }

    public void putIntegerArrayList(String key, ArrayList<Integer> value){
        _bundle.putIntegerArrayList(key, value);
    }

    public void putStringArrayList(String key, ArrayList<String> value){
        _bundle.putStringArrayList(key, value);
    }

    public void putSerializable(String key, Serializable value){
        // If the check throws, nothing is stored under the key.
        SerializationUtils.assertGoodSerializable(value);
        _bundle.putSerializable(key, value);
    }

    public void putBooleanArray(String key, boolean[] value){
        _bundle.putBooleanArray(key,value);
    }

    public void putByteArray(String key, byte[] value){
        _bundle.putByteArray(key,value);
    }

    public void putShortArray(String key, short[] value){
        _bundle.putShortArray(key,value);
    }

    public void putCharArray(String key, char[] value){
        _bundle.putCharArray(key,value);
    }

    public void putIntArray(String key, int[] value){
        _bundle.putIntArray(key,value);
    }

    public void putLongArray(String key, long[] value){
        _bundle.putLongArray(key,value);
    }

    public void putFloatArray(String key, float[] value){
        _bundle.putFloatArray(key,value);
    }

    public void putDoubleArray(String key, double[] value){
        _bundle.putDoubleArray(key,value);
    }

    public void putStringArray(String key, String[] value){
        _bundle.putStringArray(key,value);
    }

    public void putBundle(String key, Bundle value){
        _bundle.putBundle(key,value);
    }

    /**
     * The value is wrapped in a platform Parcelable. getMibetroParcelable unwraps it, so read it
     * with that method rather than getParcelable.
     */
    public void putMibetroParcelable(String key, MibetroParcelable value) {
        _bundle.putParcelable(key, new MibetroParcelableWrapper<MibetroParcelable>(value));
    }

    ///////////////////////////////////////////////////////

    public boolean getBoolean(final String key) {
        // The single-argument getters return the platform defaults, such as false, 0 or null, when
        // the key is missing or holds a value of another type.
        return _bundle.getBoolean(key);
    }

    public boolean getBoolean(final String key,
                       final boolean defaultValue) {
        return _bundle.getBoolean(key, defaultValue);
    }

    public byte getByte(final String key) {
        return _bundle.getByte(key);
    }

    public Byte getByte(final String key,
                 final byte defaultValue) {
        // The platform hands back a boxed Byte for this overload, and it is returned as is.
        return _bundle.getByte(key, defaultValue);
    }

    public char getChar(final String key) {
        return _bundle.getChar(key);
    }

    public char getChar(final String key,
                 final char defaultValue) {
        return _bundle.getChar(key, defaultValue);
    }

    public short getShort(final String key) {
        return _bundle.getShort(key);
    }

    public short getShort(final String key,
                   final short defaultValue) {
        return _bundle.getShort(key, defaultValue);
    }

    public int getInt(final String key) {
        return _bundle.getInt(key);
    }

    public int getInt(final String key,
               final int defaultValue) {
        return _bundle.getInt(key, defaultValue);
    }

    public long getLong(final String key) {
        return _bundle.getLong(key);
    }

    public long getLong(final String key,
               final long defaultValue) {
        return _bundle.getLong(key, defaultValue);
    }

    public float getFloat(final String key) {
        return _bundle.getFloat(key);
    }

    public float getFloat(final String key,
               final float defaultValue) {
        return _bundle.getFloat(key, defaultValue);
    }

    public double getDouble(final String key) {
        return _bundle.getDouble(key);        
    }

    public double getDouble(final String key,
                 final double defaultValue) {
        return _bundle.getDouble(key, defaultValue);        
    }

    public String getString(final String key) {
        return _bundle.getString(key);        
    }

    public CharSequence getCharSequence(final String key) {
        return _bundle.getCharSequence(key);        
    }

    public Bundle getBundle(final String key) {
        return _bundle.getBundle(key);
    }

    /**
     * The return type is inferred at the call site, so a wrong type fails with ClassCastException
     * where the result is assigned, not inside this method.
     */
    public <T extends Parcelable> T getParcelable(final String key) {
        return _bundle.getParcelable(key);        
    }

    /**
     * BundleReader does not declare this method, so it can only be reached through a MibetroBundle
     * reference.
     */
    public Parcelable[] getParcelableArray(final String key) {
        return _bundle.getParcelableArray(key);        
    }

    public <T extends Parcelable> ArrayList<T> getParcelableArrayList(final String key) {
        return _bundle.getParcelableArrayList(key);        
    }

    public <T extends MibetroParcelable> List<T> getMibetroParcelableList(final String key) {
        // The key must have been written by putMibetroParcelableList. A missing key already fails
        // inside getMibetroParcelable, and any other wrapped parcelable fails this cast.
        final MibetroParcelableListWrapper<T> wrapper = (MibetroParcelableListWrapper<T>)getMibetroParcelable(key);
        return wrapper.getInner();
    }

    public <T extends Parcelable> SparseArray<T> getSparseParcelableArray(final String key) {
        return _bundle.getSparseParcelableArray(key);        
    }

    /**
     * The cast is unchecked, so a mismatched type only surfaces where the caller uses the value.
     */
    public <T extends Serializable>  T getSerializable(final String key){
        //noinspection unchecked
        return (T)_bundle.getSerializable(key);
    }

    public ArrayList<Integer> getIntegerArrayList(final String key){
        return _bundle.getIntegerArrayList(key);
    }

    public ArrayList<String> getStringArrayList(final String key){
        return _bundle.getStringArrayList(key);
    }

    public boolean[] getBooleanArray(final String key){
        return _bundle.getBooleanArray(key);
    }

    public byte[] getByteArray(final String key){
        return _bundle.getByteArray(key);
    }

    public short[] getShortArray(final String key){
        return _bundle.getShortArray(key);
    }

    public char[] getCharArray(final String key){
        return _bundle.getCharArray(key);
    }

    public int[] getIntArray(final String key){
        return _bundle.getIntArray(key);
    }

    public long[] getLongArray(final String key){
        return _bundle.getLongArray(key);
    }

    public float[] getFloatArray(final String key){
        return _bundle.getFloatArray(key);
    }

    public double[] getDoubleArray(final String key){
        return _bundle.getDoubleArray(key);
    }

    public String[] getStringArray(final String key){
        return _bundle.getStringArray(key);
    }

    public <T> void putSerializedClassObject(final String key, final Class<T> clazz) {
        // Only the fully qualified name is stored, as a plain string; for example, String.class is
        // kept as "java.lang.String".
        final String className = clazz.getName();
        this.putString(key, className);
    }

    @SuppressWarnings("unchecked")
    public <T> Class<T> getSerializedClassObject(final String key) {
        final String className = this.getString(key);
        try {
            // Class.forName resolves the name through this class's loader, so the class must be
            // visible to it.
            return (Class<T>) Class.forName(className);
        } catch (ClassNotFoundException ex) {
            // An unknown name is logged at debug level and rethrown as an unchecked exception, so
            // callers have no checked exception to handle.
            Log.d(TAG, "Can't find class '" + className + "' for key '" + key + "'.", ex);
            throw new RuntimeException(ex); //This definitely is a programming bug
        }
    }

    public void readMibetroBundleableState(final String key, MibetroBundleable bundleable){
        if (key == null) {
            throw new IllegalArgumentException("key is null");
        }
        if (bundleable == null) {
            throw new IllegalArgumentException("bundleable is null");
        }

        // The nested bundle is looked up directly on the wrapped bundle.
        final Bundle innerBundle = _bundle.getBundle(key);
        if (innerBundle == null) {
            // If it is missing, nothing is read and the only trace is this debug log, so the
            // object's existing field values act as defaults.
            Log.d(TAG, "Bundle for key '" + key + "' was not found");
        } else {
            //noinspection ConstantConditions
            bundleable.readStateFromBundle(new MibetroBundle(innerBundle));
        }

    }

    public void writeMibetroBundleableState(final String key, MibetroBundleable bundleable){
        if (key == null) {
            throw new IllegalArgumentException("key is null");
        }
        if (bundleable == null) {
            throw new IllegalArgumentException("bundleable is null");
        }

        // A new Bundle is made on every call and replaces anything under key. The object writes
        // through its own MibetroBundle, so its keys cannot clash with keys in this bundle.
        final Bundle innerBundle = new Bundle();
        bundleable.writeStateToBundle(new MibetroBundle(innerBundle));
        _bundle.putBundle(key, innerBundle);
    }

    /**
     * Entries are named after the key: key_list_0, key_list_1 and so on, so lists under different
     * keys stay apart. The caller must supply a list with the same
     * length and order as the one that was written.
     */
    public <T extends MibetroBundleable> void readListStateFromBundle(final String key, List<T> bundleables){
        int index = 0;
        // If more entries were written than items are passed, the extra ones are ignored. If fewer
        // were written, the remaining items are left unchanged, with only a debug log.
        for(T bundleable : bundleables){
            readMibetroBundleableState(key+"_list_"+index, bundleable);            
            index ++;
        }
    }

    /**
     * As when reading, entries use key_list_<index> names. For example, three
     * items go under key_list_0, key_list_1 and key_list_2.
     */
    public <T extends MibetroBundleable> void writeListStateToBundle(final String key, List<T> bundleables){
        int index = 0;
        // Old entries are not removed, so writing two items under a key that earlier held three
        // leaves key_list_2 in the bundle.
        for(T bundleable : bundleables){
            writeMibetroBundleableState(key+"_list_"+index, bundleable);
            index++;
        }
    }

    @Override
    public <T extends MibetroParcelable> T getMibetroParcelable(final String key) {
        // A missing key gives null here and getInner then throws NullPointerException. A plain
        // Parcelable stored under the key fails the cast on this assignment.
        final MibetroParcelableWrapper<T> wrapper = getParcelable(key);
        return wrapper.getInner();
    }
}
