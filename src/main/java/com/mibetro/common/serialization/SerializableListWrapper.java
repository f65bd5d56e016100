package com.mibetro.common.serialization;

import java.io.Serializable;
import java.util.List;

/**
 * Wraps a list of java.io.Serializable elements so it can be written as a MibetroParcelable
 */
public class SerializableListWrapper<T extends Serializable> extends BaseParcelableListWrapper<T> {
    private SerializableListWrapper(final ParcelReader in) {
        super(in);
    }

    public SerializableListWrapper(final List<T> inner) {
        super(inner);
    }

    @Override
    protected void writeElem(final ParcelWriter dest, final T elem) {
        dest.writeSerializable(elem);
    }

    @Override
    protected T readElem(final ParcelReader in) {
        return in.readSerializable();
    }
}
