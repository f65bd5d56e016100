/*
 * List data holder for records that are themselves MibetroParcelable, so the records are parcelled
 * along with the holder.
 */
package com.mibetro.common.ui.datasources.list;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

import java.util.List;

public class ParcelableListDataHolder<T extends MibetroParcelable> extends BaseListDataHolder<T>
        implements MibetroParcelable{

    public ParcelableListDataHolder() {
    }

    public ParcelableListDataHolder(ParcelReader reader) {
        super(reader);
    }

    public ParcelableListDataHolder(BaseListDataHolder<T> other) {
        super(other);
    }

    /**
     * Writes the records as one typed list; readRecordsFromParcel reads them back the same way, so
     * the two must change together.
     */
    @Override
    void writeRecordsToParcel(ParcelWriter parcelWriter, List<T> records) {
        parcelWriter.writeTypedList(records);
    }

    @Override
    List<T> readRecordsFromParcel(ParcelReader parcelReader) {
        return parcelReader.readTypedList();
    }
}
