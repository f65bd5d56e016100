/*
 * Implements both the read and the write side of one serialization format on top of a single
 * Android Parcel, so every read must mirror the matching write in the same order. Parcelable,
 * Serializable, Bundle, Parcel and MibetroParcelable values are framed by a start and an end long
 * marker. As a result, a reader that drifts out of step with the writer fails with an
 * IllegalStateException that reports the position and the type, rather than misreading later
 * fields. A MibetroParcelable goes out as its class name, the markers, and whatever its
 * writeToParcel writes through this same adapter. It is rebuilt by loading that class and
 * constructing it with this adapter, so nested objects recurse through the same methods. Typed and
 * Serializable lists travel as wrapper objects on that MibetroParcelable path.
 */
package com.mibetro.common.serialization;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseBooleanArray;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ParcelAdapter implements ParcelReader, ParcelWriter {
    /**
     * Taken from the runtime class, so any subclass logs under its own name.
     */
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Written as 8-byte longs and compared exactly on read; they are fixed values and carry no
     * data.
     */
    private static final long OBJECT_START_MAGIC = 0x12345678;
    private static final long OBJECT_END_MAGIC = 0xFEDCBA09;

    /**
     * Reader and writer share this parcel's single data position, which every call advances.
     */
    private final Parcel _parcel;

    public ParcelAdapter(final Parcel parcel) {
        _parcel = parcel;
    }

    private void writeObjectStartMagic() {
        _parcel.writeLong(OBJECT_START_MAGIC);
    }

    private void writeObjectEndMagic() {
        _parcel.writeLong(OBJECT_END_MAGIC);
    }

    private void readAndAssertObjectStart() {
        readAndAssertObjectStart(null);
    }

    /**
     * The long is consumed even on mismatch. The message reports the position after that read and
     * adds the type name only when it is non-empty.
     */
    private void readAndAssertObjectStart(final String typeName) {
        final long magic = _parcel.readLong();
        if (OBJECT_START_MAGIC != magic) {
            String errorMessage = "Parcel read error: object start header is missing. Actual = 0x" +
                    Long.toHexString(magic) +
                    ". dataPosition = " + _parcel.dataPosition();

            if (!Tools.isEmpty(typeName)) {
                errorMessage += " typeName = '" + typeName + "'";
            }

            throw new IllegalStateException(errorMessage);
        }
    }

    private void readAndAssertObjectEnd() {
        readAndAssertObjectEnd(null);
    }

    /**
     * Same check as the start marker, run after the value's payload has been read.
     */
    private void readAndAssertObjectEnd(final String typeName) {
        final long magic = _parcel.readLong();
        if (OBJECT_END_MAGIC != magic) {
            String errorMessage = "Parcel read error: object end header is missing. Actual = 0x" +
                    Long.toHexString(magic) +
                    ". dataPosition = " + _parcel.dataPosition();

            if (!Tools.isEmpty(typeName)) {
                errorMessage += " typeName = '" + typeName + "'";
            }

            throw new IllegalStateException(errorMessage);
        }
    }

    @Override
    public byte readByte() {
        return _parcel.readByte();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends MibetroParcelable> List<T> readTypedList() {
        // The wrapper written by writeTypedList is read back through readMibetroParcelable; a null
        // list was never written, so the cast result is expected to be non-null here.
        final MibetroParcelableListWrapper<T> wrapper = (MibetroParcelableListWrapper<T>)readMibetroParcelable();
        return wrapper.getInner();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Serializable> List<T> readSerializableList() {
        // A stream whose next object is some other wrapper class fails here with
        // ClassCastException.
        final SerializableListWrapper<T> wrapper = (SerializableListWrapper<T>)readMibetroParcelable();
        return wrapper.getInner();
    }

    @Override
    public ArrayList<String> readStringArrayList() {
        final ArrayList<String> res = new ArrayList<String>();
        // Filled into a fresh list, so the result is never the writer's instance.
        _parcel.readStringList(res);
        return res;
    }

    @Override
    public String[] readStringArray() {
        return _parcel.createStringArray();
    }

    @Override
    public List<Integer> readIntegerList() {
        // Elements are resolved with this class's loader, mirroring the unframed writeList in
        // writeIntegerList.
        return _parcel.readArrayList(getClass().getClassLoader());
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Parcelable> T readParcelable() {
        readAndAssertObjectStart("Parcelable");
        // The start marker has been checked, so readParcelable starts exactly where
        // writeParcelable wrote the object.
        final T res = _parcel.readParcelable(getClass().getClassLoader());
        readAndAssertObjectEnd("Parcelable");
        return res;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends MibetroParcelable> T readMibetroParcelable() {
        final String className = readString();
        Tools.isEmpty(className);

        T res;
        // A null or empty name means writeMibetroParcelable wrote null; no markers follow, so none
        // are read.
        if (Tools.isEmpty(className)) {
            res = null;
        }
        else {

            try {
                // Loads the class with initialization through this class's loader and fails with
                // ClassNotFoundException if the name is unknown to it.
                final Class<T> clazz = (Class<T>)Class.forName(className, true, getClass().getClassLoader());

                readAndAssertObjectStart(className);
                // The new instance receives this adapter and reads its own fields from the current
                // position, between the two markers; SerializableListWrapper's private
                // ParcelReader constructor is one such target.
                res = Tools.newPrivateInstance(clazz, this);
                readAndAssertObjectEnd(className);
            } catch (ClassNotFoundException e) {
                Log.d(TAG, "Failed to find class for name '" + className + "'");
                // An unknown class name is logged and turned into an unchecked failure, so callers
                // need no checked exception.
                throw new RuntimeException(e);
            }
        }

        return res;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Serializable> T readSerializable() {
        // No type name is passed, so marker errors here do not say which type failed.
        readAndAssertObjectStart();
        T res = (T)_parcel.readSerializable();
        readAndAssertObjectEnd();
        return res;
    }

    @Override
    public Bundle readBundle() {
        readAndAssertObjectStart("bundle");
        final Bundle bundle = _parcel.readBundle();

        if (bundle != null) {
            // Without this, custom Parcelables inside the bundle would be looked up through the
            // default loader when its values are read later.
            bundle.setClassLoader(getClass().getClassLoader());
        } else {
            Log.i(TAG, "Surprisingly reading null bundle");
        }

        readAndAssertObjectEnd("bundle");

        return bundle;
    }

    @Override
    public Parcel readParcel() {
        readAndAssertObjectStart("Parcel");
        // Layout written by writeParcel: a size int, then that many raw bytes. For example, size
        // 40 read at offset 100 moves the source to 140 and copies bytes 100 to 139.
        final int size = _parcel.readInt();
        final int offset = _parcel.dataPosition();
        // The position is moved past the payload first; appendFrom takes an explicit offset, and
        // the end marker that follows sits at offset plus size.
        _parcel.setDataPosition(offset + size);

        // The returned Parcel is taken from the pool and rewound to 0, so the caller owns it and
        // reads it from the start.
        final Parcel res = Parcel.obtain();
        res.setDataPosition(0);
        res.appendFrom(_parcel, offset, size);
        res.setDataPosition(0);

        readAndAssertObjectEnd("Parcel");
        return res;
    }

    @Override
    public boolean readBool() {
        // Only the value 1 reads as true; writeBool writes 1 or 0.
        return _parcel.readInt() == 1;
    }

    @Override
    public char readChar() {
        final String tmp = _parcel.readString();
        // Chars are written by writeChar as one-character strings, so any other length means the
        // streams are out of step.
        if (tmp.length() != 1) {
            throw new IllegalStateException("Char was serialized as a string '" + tmp + "'");
        }

        return tmp.charAt(0);
    }

    @Override
    public int readInt() {
        return _parcel.readInt();
    }

    @Override
    public long readLong() {
        return _parcel.readLong();
    }

    @Override
    public float readFloat() {
        return _parcel.readFloat();
    }

    @Override
    public double readDouble() {
        return _parcel.readDouble();
    }

    @Override
    public String readString() {
        return _parcel.readString();
    }

    @Override
    public <T> Class<T> readSerializedClassObject() {
        final String className = readString();
        try {
            // Uses Class.forName with the default loader, not this class's loader as
            // readMibetroParcelable does.
            return (Class<T>)Class.forName(className);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Failed to find class for name '" + className + "'", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public SparseBooleanArray readSparseBooleanArray() {
        return _parcel.readSparseBooleanArray();
    }


    @SuppressWarnings("unchecked")
    @Override
    public <KeyT extends Serializable, T extends MibetroParcelable> HashMap<KeyT, T> readMibetroParcelableHashMap() {
        // Layout is entry count, then for each entry a serialized key followed by its
        // MibetroParcelable value, with no markers around the key.
        final int count = _parcel.readInt();
        final HashMap<KeyT, T> map = new HashMap<>(count);
        for (int i = 0; i < count; i++) {
            // Keys are read with the raw parcel call, without markers, because
            // writeMibetroParcelableHashMap writes them the same way.
            final KeyT key = (KeyT) _parcel.readSerializable();
            final T value = readMibetroParcelable();
            map.put(key, value);
        }
        return map;
    }

    @Override
    public void writeBool(boolean val) {
        _parcel.writeInt(val ? 1 : 0);
    }

    @Override
    public void writeChar(char val) {
        // Stored as a string of length one, which readChar checks.
        _parcel.writeString(String.valueOf(val));
    }

    @Override
    public void writeByte(byte val) {
        _parcel.writeByte(val);
    }

    @Override
    public void writeInt(int val) {
        _parcel.writeInt(val);
    }

    @Override
    public void writeLong(long val) {
        _parcel.writeLong(val);
    }

    @Override
    public void writeFloat(float val) {
        _parcel.writeFloat(val);
    }

    @Override
    public void writeDouble(double val) {
        _parcel.writeDouble(val);
    }

    @Override
    public void writeString(String val) {
        _parcel.writeString(val);
    }

    @Override
    public <T extends MibetroParcelable> void writeTypedList(List<T> val) {
        // The wrapper's class name is written first, which is what lets readTypedList recover the
        // list through readMibetroParcelable.
        writeMibetroParcelable(new MibetroParcelableListWrapper<>(val));
    }

    @Override
    public <T extends Serializable> void writeSerializableList(List<T> val) {
        writeMibetroParcelable(new SerializableListWrapper<>(val));
    }

    @Override
    public void writeStringArrayList(ArrayList<String> val) {
        _parcel.writeStringList(val);
    }

    @Override
    public void writeStringArray(String[] val) { _parcel.writeStringArray(val); }

    @Override
    public void writeIntegerList(List<Integer> val) {
        _parcel.writeList(val);
    }

    @Override
    public void writeMibetroParcelable(MibetroParcelable parcelable) {
        // A null object is written as a null class name only, with no markers, which
        // readMibetroParcelable reads back as null.
        if (parcelable == null) {
            writeString(null);
        }
        else {
            writeString(parcelable.getClass().getName());
            // The order here (name, start marker, payload, end marker) is exactly what
            // readMibetroParcelable expects.
            writeObjectStartMagic();
            // The object writes through this adapter, so any nested framed values get their own
            // markers inside this pair.
            parcelable.writeToParcel(this);
            writeObjectEndMagic();
        }
    }

    @Override
    public void writeParcelable(Parcelable p, int parcelableFlags) {
        writeObjectStartMagic();
        _parcel.writeParcelable(p, parcelableFlags);
        writeObjectEndMagic();
    }

    @Override
    public void writeSerializable(Serializable s) {
        writeObjectStartMagic();
        SerializationUtils.assertGoodSerializable(s);
        _parcel.writeSerializable(s);
        writeObjectEndMagic();
    }

    @Override
    public void writeBundle(Bundle val) {
        // A null bundle is only logged, not rejected; it is still framed, and readBundle logs
        // again when it reads it back as null.
        if (val == null) {
            Log.i(TAG, "Surprisingly write null bundle");
        }

        writeObjectStartMagic();
        _parcel.writeBundle(val);
        writeObjectEndMagic();
    }

    @Override
    public void writeParcel(Parcel val) {
        writeObjectStartMagic();
        // The size prefix lets readParcel copy and skip the payload. All of val's bytes from 0 are
        // appended, whatever its current position is.
        _parcel.writeInt(val.dataSize());
        _parcel.appendFrom(val, 0, val.dataSize());
        writeObjectEndMagic();
    }

    @Override
    public <T> void writeSerializedClassObject(Class<T> clazz) {
        // Only the name is stored; readSerializedClassObject resolves it again with Class.forName.
        final String className = clazz.getName();
        writeString(className);
    }

    @Override
    public void writeSparseBooleanArray(SparseBooleanArray map) {
        _parcel.writeSparseBooleanArray(map);
    }


    @Override
    public <KeyT extends Serializable, T extends MibetroParcelable> void writeMibetroParcelableHashMap(HashMap<KeyT, T> map) {
        // Entries follow in the HashMap's iteration order. The reader rebuilds a map, so that
        // order does not matter; for example, two entries are written as 2, key, value, key,
        // value.
        _parcel.writeInt(map.size());
        for (final KeyT key : map.keySet()) {
            _parcel.writeSerializable(key);
            writeMibetroParcelable(map.get(key));
        }
    }
}
