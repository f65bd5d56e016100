/*
 * Converts objects to and from byte arrays and streams by three routes: Android Parcel marshalling
 * of a Bundle that holds MibetroBundleable state, Parcel marshalling of MibetroParcelable (through
 * ParcelAdapter) or platform Parcelable objects, and Java object serialization. Each writer
 * obtains a Parcel, writes, marshalls and recycles it. Each reader unmarshalls, rewinds to
 * position 0 and then reads. Bundleable reads fill an existing instance rather than creating one.
 * Stream helpers write one whole marshalled array and read the entire stream back.
 */
package com.mibetro.common.serialization;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Modifier;
import java.util.List;

public class SerializationUtils {
    /**
     * Key under which the object's state sits inside the top-level Bundle; getBundleableState,
     * readBundleableState and the list wrapper must all use the same key.
     */
    private static final String STATE_KEY = "__state__";
    private static final String TAG = SerializationUtils.class.getSimpleName();
    /**
     * Handed to Bundles and readBundle so that classes visible to this class's loader can be
     * resolved while unparcelling.
     */
    private static final ClassLoader DEFAULT_CLASS_LOADER = SerializationUtils.class.getClassLoader();

    /**
     * Puts the state in a Bundle under STATE_KEY, writes that Bundle to a Parcel and returns the
     * marshalled bytes; readBundleableState reverses this.
     */
    public static byte[] getBundleableState(final MibetroBundleable bundledObj) {
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(getBundleWithMibetroBundleable(bundledObj, STATE_KEY));
        final byte[] result = parcel.marshall();
        parcel.recycle();
        return result;
    }

    public static Bundle getBundleWithMibetroBundleable(MibetroBundleable bundledObj, String objBundleKey) {
        // The Bundle gets its class loader at creation, so nested values can later be resolved
        // with it.
        Bundle bundleWithClassLoader = new Bundle(DEFAULT_CLASS_LOADER);
        BundleWriter bw = new MibetroBundle(bundleWithClassLoader);
        bw.writeMibetroBundleableState(objBundleKey, bundledObj);
        return bundleWithClassLoader;
    }


    /**
     * Null data leaves bundledObj unchanged; otherwise the bytes must come from
     * getBundleableState, because the state is looked up under STATE_KEY.
     */
    public static void readBundleableState(byte[] data, MibetroBundleable bundledObj) {
        if (data != null) {
            final Parcel parcel = Parcel.obtain();
            parcel.unmarshall(data, 0, data.length);
            // unmarshall leaves the read position at the end of the data; without rewinding,
            // readBundle would read from there.
            parcel.setDataPosition(0);
            Bundle readBundle = parcel.readBundle(DEFAULT_CLASS_LOADER);
            fillMibetroBundleFromBundle(bundledObj, readBundle, STATE_KEY);
            parcel.recycle();
        }
    }

    public static void fillMibetroBundleFromBundle(MibetroBundleable bundledObj, Bundle bundle, String objBundleKey) {
        BundleReader br = new MibetroBundle(bundle);
        br.readMibetroBundleableState(objBundleKey, bundledObj);
    }

    /**
     * Null maps to null, so an unset value round-trips through readSerializableState as null.
     */
    public static <T extends Serializable> byte[] getSerializableState(T serializable) {
        if (serializable == null)
            return null; // Uninitialized things

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(bos);
            out.writeObject(serializable);
            // Closing flushes the ObjectOutputStream buffer into bos before toByteArray; otherwise
            // the returned bytes could be incomplete.
            out.close();
            return bos.toByteArray();
        } catch (IOException e) {
            Log.e(TAG, "Failed to serialize " + serializable, e);
            throw new RuntimeException(e);
        } finally {
            Tools.closeSafe(out);
        }
    }

    /**
     * Any exception from readSerializableState is logged and turned into null, so a caller cannot
     * tell a failed read from null input.
     */
    public static <T extends Serializable> T readSerializableStateSafe(byte[] rawDataToDeSerialize) {
        try {
            return readSerializableState(rawDataToDeSerialize);
        } catch (Exception e) {
            Log.e(TAG, "Failed to deserialize " + rawDataToDeSerialize, e);
            return null;
        }
    }

    public static <T extends Serializable> T readSerializableState(byte[] rawDataToDeSerialize) throws IOException {
        if (rawDataToDeSerialize == null)
            return null; // Uninitialized things

        ByteArrayInputStream bis = new ByteArrayInputStream(rawDataToDeSerialize);
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(bis);
            T obj = (T) in.readObject();
            in.close();
            return obj;
        } catch (ClassNotFoundException e) {
            // A class that cannot be resolved is rethrown unchecked, while stream errors leave as
            // the declared IOException.
            Log.e(TAG, "ClassNotFoundException to deserialize " + rawDataToDeSerialize, e);
            throw new RuntimeException(e);
        } finally {
            Tools.closeSafe(in);
        }
    }
    /**
     * Makes a copy by marshalling src to bytes and reading a new instance back; null stays null.
     */
    public static <T extends MibetroParcelable> T cloneViaParcel(T src) {
        return src == null ? null : SerializationUtils.<T>getParcelableFromState(SerializationUtils.getParcelableState(src));
    }

    public static byte[] getParcelableState(final MibetroParcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        ParcelAdapter paradapter = new ParcelAdapter(parcel);
        paradapter.writeMibetroParcelable(parcelable);
        final byte[] result = parcel.marshall();
        parcel.recycle();
        return result;
    }

    public static <T extends MibetroParcelable> T getParcelableFromState(byte[] data) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(data, 0, data.length);
        parcel.setDataPosition(0);
        ParcelAdapter paradapter = new ParcelAdapter(parcel);
        T parcelable = paradapter.readMibetroParcelable();
        parcel.recycle();
        return parcelable;
    }

    /**
     * No length prefix is written; readMibetroParcelableFromStream consumes the entire stream, so
     * a stream holds one object.
     */
    public static void writeToStream(OutputStream stream, MibetroParcelable out) throws IOException {
        stream.write(SerializationUtils.getParcelableState(out));
    }

    public static <T extends MibetroParcelable> T readMibetroParcelableFromStream(InputStream in) throws IOException{
        byte[] data = Tools.readAllFromStream(in);
        return SerializationUtils.<T>getParcelableFromState(data);
    }

    public static byte[] getAndroidParcelableState(final Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(parcelable, 0);
        final byte[] result = parcel.marshall();
        parcel.recycle();
        return result;
    }

    @SuppressWarnings({"deprecation"})
    public static <T extends Parcelable> T getAndroidParcelableFromState(byte[] data) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(data, 0, data.length);
        parcel.setDataPosition(0);
        // Resolves the Parcelable's class with this class's loader; the suppressed deprecation
        // refers to this readParcelable overload.
        T parcelable = parcel.readParcelable(SerializationUtils.class.getClassLoader());
        parcel.recycle();
        return parcelable;
    }

    public static void writeToStream(OutputStream stream, Parcelable out) throws IOException{
        stream.write(SerializationUtils.getAndroidParcelableState(out));
    }

    public static <T extends Parcelable> T readParcelableFromStream(InputStream in) throws IOException {
        final byte[] data = Tools.readAllFromStream(in);
        return SerializationUtils.<T>getAndroidParcelableFromState(data);
    }

    /**
     * The returned object writes and reads the whole list under STATE_KEY; reading fills the same
     * list object captured here.
     */
    public static MibetroBundleable createBundleableListWrapper(final List<? extends MibetroBundleable> bundleables) {
        return new MibetroBundleable() {
            public void writeStateToBundle(BundleWriter writer) {
                writer.writeListStateToBundle(STATE_KEY, bundleables);
            }

            public void readStateFromBundle(BundleReader reader) {
                reader.readListStateFromBundle(STATE_KEY, bundleables);
            }
        };
    }

    /**
     * Rejects nested classes not declared static, because their instances carry a reference to an
     * enclosing instance that Java serialization would also have to write; null passes.
     */
    public static void assertGoodSerializable(final Serializable value) {
        if (value == null)
            return;
        final Class<? extends Serializable> valueClass = value.getClass();
        if (valueClass.getEnclosingClass() != null && !Modifier.isStatic(valueClass.getModifiers()))
            throw new IllegalStateException("Can't serialize non-static inner class '" + valueClass.getName() + "': " + value);
    }
}
