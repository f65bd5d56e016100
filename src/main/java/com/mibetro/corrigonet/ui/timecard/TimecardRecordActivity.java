/*
 * Editor for a timecard record that is not tied to a work order, run by
 * BaseTimecardRecordActivity. For a new record it uses AddDataSource, whose holder creates an
 * empty TimecardRecordDataHolder; for an existing record it uses EditDataSource, whose holder
 * reads the one that TimecardListActivity put under "timecardRecord". Both set the start time from
 * the "timecardDate" extra. Save and delete turn the editing holder into a TimecardRecord and send
 * a TimecardUpdateMessage through the message manager, with the operation and the day of the
 * record's start time.
 */
package com.mibetro.corrigonet.ui.timecard;

import android.content.Intent;

import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.EmptyDataSource;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.data.Operation;
import com.mibetro.corrigonet.timecard.TimecardRecord;
import com.mibetro.corrigonet.timecard.TimecardUpdateMessage;

public class TimecardRecordActivity extends BaseTimecardRecordActivity<EmptyDataSource<? extends IEditDataHolder<TimecardRecordDataHolder>>, IEditDataHolder<TimecardRecordDataHolder>> {

    protected BaseTimecardRecordActivity.EditTimeRecordKind getKindInfo(boolean isNew) {
        // The title depends on whether the record is new; the three flags are passed to the base
        // kind as they are.
        return new BaseTimecardRecordActivity.EditTimeRecordKind(isNew ? R.string.TimeCard_ScrTitle_AddTimeRecord : R.string.TimeCard_ScrTitle_EditTimeRecord, false, false, true);
    }

    /**
     * Copies only the server id, labor code id, duration and comment. The day is sent separately
     * in the message, and the work-order fields are not part of this record.
     */
    private TimecardRecord getTimecardRecordFromUI(TimecardRecordDataHolder dataHolder) {
        TimecardRecord timecardRecord = new TimecardRecord();
        timecardRecord.setServerId(dataHolder.getServerId());
        timecardRecord.setLaborCodeId(dataHolder.getLaborCodeId());
        timecardRecord.setDuration(dataHolder.getDuration());
        timecardRecord.setComment(dataHolder.getComment());
        return timecardRecord;
    }


    protected void saveTimecardRecord(TimecardRecordDataHolder dataHolder, boolean isNew) {
        // A new record is sent as an INSERT and carries the server id of a fresh holder, which
        // stays at the int default of 0 unless it is set.
        Operation operation = isNew ? Operation.INSERT : Operation.UPDATE;
        TimecardRecord timecardRecord = getTimecardRecordFromUI(dataHolder);
        getContext().getMessageManager().sendMessage(new TimecardUpdateMessage(operation, timecardRecord, dataHolder.getStartDatePart()));
    }

    protected void deleteTimecardRecord(TimecardRecordDataHolder dataHolder) {
        TimecardRecord timecardRecord = getTimecardRecordFromUI(dataHolder);
        // A delete sends the same record fields as a save and also passes the start day.
        getContext().getMessageManager().sendMessage(new TimecardUpdateMessage(Operation.DELETE, timecardRecord, dataHolder.getStartDatePart()));
    }

    @Override
    protected EmptyDataSource<? extends IEditDataHolder<TimecardRecordDataHolder>> createDataSourceImpl(Intent intent, boolean isNew) {
        return isNew ? new AddDataSource() : new EditDataSource();
    }

    public static class EditDataHolder extends AbstractDataHolder implements IEditDataHolder<TimecardRecordDataHolder> {

        protected EditDataHolder() {
            super();
        }

        protected EditDataHolder(EditDataHolder oldDataHolder) {
            super(oldDataHolder);
        }


        public TimecardRecordDataHolder createDataHolder(MibetroContext context, Intent intent) {
            // The cast relies on the caller having put a TimecardRecordDataHolder under
            // "timecardRecord", as TimecardListActivity does. The start time is then set from the
            // intent because that holder arrives without one.
            TimecardRecordDataHolder dataHolder = (TimecardRecordDataHolder) IntentHelper.getParcelableExtra(intent, "timecardRecord");
            dataHolder.setStartDateTimeFromIntent(intent);
            return dataHolder;
        }
    }

    public static class AddDataHolder extends AbstractDataHolder implements IEditDataHolder<TimecardRecordDataHolder> {

        protected AddDataHolder() {
            super();
        }

        protected AddDataHolder(AddDataHolder oldDataHolder) {
            super(oldDataHolder);
        }

        public TimecardRecordDataHolder createDataHolder(MibetroContext context, Intent intent) {
            // A blank holder whose only set value is the start time taken from the intent's date.
            TimecardRecordDataHolder uiDataHolder = new TimecardRecordDataHolder();
            uiDataHolder.setStartDateTimeFromIntent(intent);
            return uiDataHolder;
        }
    }

    /**
     * Both data sources only supply their empty holder; the editing holder itself comes from
     * createDataHolder.
     */
    public static class EditDataSource extends EmptyDataSource<EditDataHolder> {

        protected EditDataSource() {
            super();
        }

        protected EditDataSource(ParcelReader in) {
            super(in);
        }

        protected EditDataHolder createEmptyDataHolder() {
            return new EditDataHolder();
        }
    }

    public static class AddDataSource extends EmptyDataSource<AddDataHolder> {
        protected AddDataSource() {
            super();
        }

        protected AddDataSource(ParcelReader in) {
            super(in);
        }

        protected AddDataHolder createEmptyDataHolder() {
            return new AddDataHolder();
        }
    }
}
