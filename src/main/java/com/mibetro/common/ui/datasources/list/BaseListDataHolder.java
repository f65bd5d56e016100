/*
 * Holds the record list of a list data source. It serializes the parent holder's parcel state,
 * then a has-records flag, then the records in a format the subclass supplies. On restore the flag
 * is checked against what was read. A non-empty list that comes back null or empty throws
 * IllegalStateException.
 */
package com.mibetro.common.ui.datasources.list;

import com.mibetro.common.Log;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.AbstractDataHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListDataHolder<T> extends AbstractDataHolder
        implements ListDataHolder<T> {
    /**
     * Starts empty, so getRecords and addRecords work before any load.
     */
    private List<T> _records = new ArrayList<T>();

    public BaseListDataHolder() {
    }

    protected BaseListDataHolder(ParcelReader in) {
        super(in);
        boolean hasRecords = in.readBool();
        _records = readRecordsFromParcel(in);
        // making sure we properly restore the records
        if (hasRecords && (_records == null || _records.isEmpty())) {
            Log.e(TAG, "Failed to restore _records from serialized state");
            throw new IllegalStateException("Failed to restore _records from serialized state");
        }
    }

    public BaseListDataHolder(BaseListDataHolder<T> dataHolder) {
        super(dataHolder);
        // Shares the source's list object, so addRecords or clearRecords on either holder changes
        // both.
        _records = dataHolder._records;
    }

    public void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);
        // This flag lets the reading constructor detect a list that was lost during serialization.
        dest.writeBool(!_records.isEmpty());
        writeRecordsToParcel(dest, _records);
    }

    abstract List<T> readRecordsFromParcel(ParcelReader in);

    abstract void writeRecordsToParcel(ParcelWriter dest, List<T> records);

    public final void setRecords(List<T> newRecords) {
        _records = newRecords;
    }

    public final void addRecords(List<T> newRecords) {
        _records.addAll(newRecords);
    }

    protected final void clearRecords() {
        _records.clear();
    }

    @Override
    public List<T> getRecords() {
        return _records;
    }
}
