/*
 * Lets a Parcelable travel inside Java serialization. The private writeObject and readObject hooks
 * hand the field to SerializationUtils instead of using default field serialization.
 */
package com.mibetro.common.serialization;

import android.os.Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Wraps any {@link Parcelable} so that it can be Java-serialized
 */
public class AndroidParcelSerializationContainer<T extends Parcelable> implements Serializable {
    private T _data;

    public AndroidParcelSerializationContainer(T data) {
        _data = data;
    }

    public T getData() {
        return _data;
    }

    ////////////////////////////////////////////////////////////////////////////////

    private void writeObject(ObjectOutputStream out) throws IOException
    {
        SerializationUtils.writeToStream(out, _data);
    }

    @SuppressWarnings("unchecked")
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        // The cast is unchecked, so a wrong type only shows up where getData's result is used.
        _data = (T)SerializationUtils.readParcelableFromStream(in);
    }

    ////////////////////////////////////////////////////////////////////////////////
}
