/*
 * List data holder whose records never go into a parcel: writing stores nothing and reading yields
 * null records.
 */
package com.mibetro.common.ui.datasources.list;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

import java.util.List;

public class NonParcelableListDataHolder<T> extends BaseListDataHolder<T> {

    public NonParcelableListDataHolder() {
    }

    public NonParcelableListDataHolder(BaseListDataHolder<T> other) {
        super(other);
    }

    public NonParcelableListDataHolder(ParcelReader reader) {
        super(reader);
    }

    /**
     * Writes no bytes, so readRecordsFromParcel must also read none, keeping the parcel layout in
     * step.
     */
    @Override
    void writeRecordsToParcel(ParcelWriter writer, List<T> records) {
    }

    @Override
    List<T> readRecordsFromParcel(ParcelReader reader) {
        return null;
    }

}
