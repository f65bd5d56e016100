/*
 * Holds the editable state of one timecard record: ids, duration, labor cost server id, start
 * date-time, work-order number and comment. It is built empty for a new record, from a
 * TimecardRecord for an existing one, or from a parcel when restored, and it writes its fields in
 * the same order it reads them. The start time is not taken from the record; callers set it with
 * setStartDateTimeFromIntent.
 */
package com.mibetro.corrigonet.ui.timecard;

import android.content.Intent;

import com.mibetro.common.CurrentTimeProvider;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.corrigonet.timecard.TimecardRecord;

public class TimecardRecordDataHolder extends BaseDataHolder {
    private int _serverId;
    private int _duration;
    private int _laborCodeId;
    private int _laborCostServerId;

    private long _startDateTime;
    private String _woNumber;

    private String _comment;


    public TimecardRecordDataHolder() {
        super();
    }

    /**
     * Field read order must match writeToParcel, after the base class state.
     */
    public TimecardRecordDataHolder(ParcelReader in) {
        super(in);
        _serverId = in.readInt();
        _duration = in.readInt();
        _laborCodeId = in.readInt();
        _laborCostServerId = in.readInt();
        _startDateTime = in.readLong();
        _woNumber = in.readString();
        _comment = in.readString();
    }


    /**
     * Copies everything except the start date-time, which stays unset until
     * setStartDateTimeFromIntent or setStartDateTime is called.
     */
    public TimecardRecordDataHolder(TimecardRecord record) {
        super();
        this._serverId = record.getServerId();
        this._laborCodeId = record.getLaborCodeId();
        this._woNumber = record.getWoNumber();
        this._laborCostServerId = record.getLaborCostServerId();

        this._duration = record.getDuration();
        this._comment = record.getComment();
    }

    public int getServerId() {
        return _serverId;
    }

    public void setServerId(int serverId) {
        this._serverId = serverId;
    }

    public int getDuration() {
        return _duration;
    }

    public void setDuration(int duration) {
        this._duration = duration;
    }

    public int getLaborCodeId() {
        return _laborCodeId;
    }

    public void setLaborCodeId(int laborCodeId) {
        this._laborCodeId = laborCodeId;
    }

    public int getLaborCostServerId() {
        return _laborCostServerId;
    }

    /**
     * Passes the start date-time through DateTools.getDatePart; TimecardRecordActivity sends this
     * value as the record's day in TimecardUpdateMessage.
     */
    public long getStartDatePart() {
        return DateTools.getDatePart(_startDateTime);
    }

    public long getStartDateTime() {
        return _startDateTime;
    }

    public void setStartDateTime(long startTime) {
        this._startDateTime = startTime;
    }

    public void setStartDateTimeFromIntent(Intent intent) {
        // For the day shown as today, the start is that date with the current time of day, seconds
        // dropped: at 14:37:52 it becomes 14:37 today. For any other day the start is 12:00 on
        // that date.
        long date = intent.getLongExtra("timecardDate", 0);
        long time;
        if (DateTools.getToday() == date) {
            long currentTime = CurrentTimeProvider.currentLocalTime();
            time = DateTools.getTimeInsideDateWithoutSeconds(currentTime);
            // today: the given date with the current time of day
            time = DateTools.mergeDateAndTime(date, time);
        } else {
            time = DateTools.setTimeInsideDate(date, 12, 0);
        }

        this._startDateTime = time;
    }

    public String getWoNumber() {
        return _woNumber;
    }

    public void setWoNumber(String woNumber) {
        this._woNumber = woNumber;
    }

    public String getComment() {
        return _comment;
    }

    public void setComment(String comment) {
        this._comment = comment;
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);
        dest.writeInt(_serverId);
        dest.writeInt(_duration);
        dest.writeInt(_laborCodeId);
        dest.writeInt(_laborCostServerId);
        dest.writeLong(_startDateTime);
        dest.writeString(_woNumber);
        dest.writeString(_comment);
    }
}
