/*
 * Writes a list as a count followed by each element, and subclasses supply the per-element write
 * and read. A null list is sent as count -1, so it comes back as null rather than empty.
 */
package com.mibetro.common.serialization;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseParcelableListWrapper<T> implements MibetroParcelable {

    private List<T> _inner;

    protected BaseParcelableListWrapper(ParcelReader in) {
        // readElem is called from this constructor, before any subclass fields are set, so
        // implementations must not rely on them.
        _inner = readList(in);
    }

    protected BaseParcelableListWrapper(List<T> inner) {
        _inner = inner;
    }

    public List<T> getInner() {
        return _inner;
    }

    @Override
    public final void writeToParcel(ParcelWriter dest) {
        if (_inner == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(_inner.size());
            for (T item : _inner) {
                writeElem(dest, item);
            }
        }
    }

    private List<T> readList(ParcelReader in) {
        List<T> result;
        // This must mirror writeToParcel: the count comes first, then exactly that many elements
        // in order; count 0 gives an empty list.
        int size = in.readInt();
        if (size == -1) {
            result = null;
        } else {
            result = new ArrayList<T>(size);
            for (int i = 0; i < size; i++) {
                T elem = readElem(in);
                result.add(elem);
            }
        }
        return result;
    }

    protected abstract T readElem(ParcelReader in);

    protected abstract void writeElem(ParcelWriter dest, T elem);
}
