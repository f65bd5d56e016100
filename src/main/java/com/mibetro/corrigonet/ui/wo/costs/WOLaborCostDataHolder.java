/*
 * Holds the labor cost screen's editable values: recorded time, labor code server id and start
 * date. They come from a WOLaborCost in edit mode or from defaults in add mode, and the screen's
 * pickers change them. The parcel constructor reads the values in the same order writeToParcel
 * writes them, after the base class state.
 */
package com.mibetro.corrigonet.ui.wo.costs;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.corrigonet.wo.WOLaborCost;

class WOLaborCostDataHolder extends BaseDataHolder {
    private int _recordedTime;
    private int _laborCodeId;
    /**
     * Start date as a long, as returned by the cost's getStartDateInWoTimeZone.
     */
    private long _startDate;

    public WOLaborCostDataHolder() {
    }

    public WOLaborCostDataHolder(ParcelReader in) {
        super(in);
        _recordedTime = in.readInt();
        _laborCodeId = in.readInt();
        _startDate = in.readLong();
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);
        dest.writeInt(_recordedTime);
        dest.writeInt(_laborCodeId);
        dest.writeLong(_startDate);
    }

    public int getRecordedTime() {
        return _recordedTime;
    }

    public void setRecordedTime(int recordedTime) {
        _recordedTime = recordedTime;
    }


    public int getLaborCodeId() {
        return _laborCodeId;
    }

    public void setLaborCodeId(int laborCodeId) {
        _laborCodeId = laborCodeId;
    }

    public long getStartDate() {
        return _startDate;
    }

    public void setStartDate(long startDate) {
        _startDate = startDate;
    }

    public void updateFromCost(WOLaborCost cost) {
        setLaborCodeId(cost.getLaborCodeId());
        // Recorded time comes from calculateDuration on the cost, not from a stored field.
        setRecordedTime(cost.calculateDuration());
        setStartDate(cost.getStartDateInWoTimeZone());

    }
}
