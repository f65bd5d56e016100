/*
 * Shows one day's timecard records for the session user, grouped into sections by labor code, with
 * previous/next buttons and a date dialog to move between days. DataSource sends a
 * TimecardListMessage online for the chosen date and turns the reply into a DataHolder with the
 * date, sorted sections, total duration and timecard status. The grouped-list base class then gets
 * one TimecardSection adapter per section from getSectionAdapters. Any status other than OPEN
 * makes the day read-only: the add menu items are hidden and the subtitle shows the status.
 * Work-order records open their editor only after their labor cost is found locally and stopped;
 * other records open directly.
 */
package com.mibetro.corrigonet.ui.timecard;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.Button;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.storage.StorageId;
import com.mibetro.common.ui.activities.lists.BaseGroupedListActivity;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.ActivityAction;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.CompositeTitle;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.AbstractDataSource;
import com.mibetro.common.ui.datasources.DataSourceLoader;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.DataSourceTask;
import com.mibetro.common.ui.datasources.PersistIsLoadedState;
import com.mibetro.common.ui.dialogs.PersistentDateTimeDialog;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.staticdata.LaborCode;
import com.mibetro.corrigonet.timecard.TimecardListMessage;
import com.mibetro.corrigonet.timecard.TimecardRecord;
import com.mibetro.corrigonet.timecard.TimecardStatus;
import com.mibetro.corrigonet.ui.wo.WODataSource;
import com.mibetro.corrigonet.wo.WOLaborCost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The layout passed to super must contain the previous-day and next-day buttons that createUI
 * looks up.
 */
public class TimecardListActivity extends BaseGroupedListActivity<TimecardListActivity.DataSource, TimecardListActivity.DataHolder> {
    /**
     * Request codes for startActivityForResult; both add menu items use the add code, and opening
     * an existing record uses the edit code.
     */
    private static final int ACTION_ADD_TIMECARD_RECORD = 1;
    private static final int ACTION_EDIT_TIMECARD_RECORD = 2;

    private MenuItem _menuItemAddTime;
    private MenuItem _menuItemAddWOTime;
    private Button _prevBtn, _nextBtn;

    public TimecardListActivity() {
        super(R.layout.timecard_records_list);
    }

    @Override
    protected void createUI() {
        super.createUI();
        _prevBtn = (Button) findViewById(R.id.timecard_previous_day);
        _nextBtn = (Button) findViewById(R.id.timecard_next_day);
    }

    @Override
    protected void onFillUI(final DataHolder dataHolder) {
        super.onFillUI(dataHolder);
        _prevBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void handle() {
                long prevDate = DateTools.getPrevDate(dataHolder.getDate());
                loadDataAndUpdateUI(new SpecificDateLoader(prevDate));
            }
        });
        _nextBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void handle() {
                long nextDate = DateTools.getNextDate(dataHolder.getDate());
                loadDataAndUpdateUI(new SpecificDateLoader(nextDate));
            }
        });
    }

    @Override
    protected TitleProvider<DataHolder> getTitleProvider() {
        // The overload without data shows only the plain screen title; the overload with data puts
        // the day's total in hours and minutes into the title and the formatted date into the
        // subtitle.
        return new TitleProvider<DataHolder>() {
            @Override
            public CompositeTitle getScreenTitle(MibetroContext context) {
                return new CompositeTitle(LS.fromResId(R.string.TimeCard_ScrTitle_TimeCard));
            }

            @Override
            public CompositeTitle getScreenTitle(MibetroContext context, DataHolder dataHolder) {
                LS title = LS.fromResId(
                        R.string.TimeCard_ScrTitle_TimeCardDay_1,
                        DateTools.formatTimePeriodHM(dataHolder.getTotalDuration()));
                LS subTitle = DateTools.formatDate(dataHolder.getDate());
                // For a read-only day the status label is appended, giving a subtitle of the form
                // "date - status".
                if (dataHolder.isReadOnly()) {
                    subTitle = LS.concat(subTitle, LS.fromString(" - "), dataHolder.getTimecardStatus().getLabel());
                }
                return new CompositeTitle(title, subTitle);
            }
        };
    }

    public void onOpenRecordEdit(final TimecardRecord record) {
        // A work-order record may be edited only when its WOLaborCost, looked up by the record's
        // labor cost server id, exists locally and is stopped.
        if (record.isWORelated()) {
            final WOLaborCost laborCost =
                    getContext().getWorkOrderManager().getWOChildByServerId(record.getLaborCostServerId(), WOLaborCost.class);
            if (laborCost == null || !laborCost.isStopped()) {
                // The cost is missing or not stopped locally: load the work order and check again.
                executeTask(new DataSourceTask<TimecardListActivity, WODataSource>(
                        new WODataSource(StorageId.fromServerId(record.getWoServerId()), false), true) {
                    @Override
                    protected void handleResult(WODataSource dataSource, TimecardListActivity activity) {
                        WOLaborCost cost = getContext().getWorkOrderManager().getWOChildByServerId(record.getLaborCostServerId(), WOLaborCost.class);
                        // Runs after the work order has been loaded: a cost that is still missing
                        // or still not stopped only shows a warning; otherwise the method is
                        // entered again and now reaches openRecordEditImpl.
                        if (cost == null) {
                            activity.warning(R.string.TimeCard_DlgMsg_CantFindCorrespondingCost);
                        } else if (!cost.isStopped()) {
                            activity.warning(R.string.Wo_DlgMsg_CantFindActiveLaborCost);
                        } else {
                            activity.onOpenRecordEdit(record);
                        }
                    }
                });
                // Returning here keeps the editor from opening before the asynchronous work-order
                // check has finished.
                return;
            }
        }

        openRecordEditImpl(record);
    }

    private void openRecordEditImpl(TimecardRecord record) {
        // The record travels to the editor as a TimecardRecordDataHolder under "timecardRecord".
        // The editor sets the record's start time from "timecardDate", because that holder's
        // record constructor leaves the start time unset.
        TimecardRecordDataHolder dataHolder = new TimecardRecordDataHolder(record);
        // Work-order records open TimecardWORecordActivity and also get the work-order id as an
        // extra; all other records open TimecardRecordActivity.
        Intent intent = new Intent(this, record.isWORelated() ? TimecardWORecordActivity.class : TimecardRecordActivity.class);
        IntentHelper.putExtra(intent, "timecardRecord", dataHolder);
        intent.putExtra("timecardDate", getDataHolder().getDate());
        if (record.isWORelated()) {
            IntentHelper.putWoId(intent, StorageId.fromServerId(record.getWoServerId()));
        }
        startActivityForResult(intent, ACTION_EDIT_TIMECARD_RECORD);
    }

    @Override
    protected List<TimecardSection> getSectionAdapters() {
        // Builds one adapter per section, in the holder's already sorted order, and passes the
        // day's read-only flag to every adapter.
        List<TimecardSection> sectionAdapters = new ArrayList<TimecardSection>();
        for (TimecardSectionHolder section : getDataSource().getDataHolder().getGroupedRecords()) {
            sectionAdapters.add(new TimecardSection(this, section.getHeader(), section.getRecords(), getDataSource().getDataHolder().isReadOnly()));
        }
        return sectionAdapters;
    }



    @Override
    protected void onCreateOptionsMenu(MenuBuilder menuBuilder) {
        super.onCreateOptionsMenu(menuBuilder);

        menuBuilder.addRefreshMenuItem();
        // The two add items are kept in fields so that onPrepareOptionsMenu can change their
        // visibility, which requires this method to have run first.
        _menuItemAddTime = menuBuilder.add(R.string.TimeCard_Btn_AddTime, R.drawable.ic_menu_add_non_wo_record, true, new ActivityAction<BaseActivity>() {
            @Override
            public void onAction(BaseActivity activity) {
                Intent intent = new Intent(activity, TimecardRecordActivity.class);
                intent.putExtra("timecardDate", getDataHolder().getDate());
                activity.startActivityForResult(intent, ACTION_ADD_TIMECARD_RECORD);
            }
        });
        _menuItemAddWOTime = menuBuilder.add(R.string.TimeCard_Btn_AddWOTime, R.drawable.ic_menu_add_wo_record, true, new ActivityAction<BaseActivity>() {
            @Override
            public void onAction(BaseActivity activity) {
                // Adding work-order time starts by picking from TimecardWOListActivity. Its result
                // uses the same add request code as the plain add item.
                Intent intent = new Intent(activity, TimecardWOListActivity.class);
                intent.putExtra("timecardDate", getDataHolder().getDate());
                activity.startActivityForResult(intent, ACTION_ADD_TIMECARD_RECORD);
            }
        });
        menuBuilder.add(R.string.TimeCard_Btn_SelectDate, R.drawable.ic_menu_calendar, true, new ActivityAction<BaseActivity>() {
            @Override
            public void onAction(BaseActivity activity) {
                // The date dialog starts at the day shown, and the chosen date comes back through
                // OnDateSetListener.
                showDialog(PersistentDateTimeDialog.createDateDialog(getDataHolder().getDate(), true,
                        new OnDateSetListener()));
            }
        });
    }

    @Override
    public void onPrepareOptionsMenu(DataHolder dataHolder) {
        super.onPrepareOptionsMenu(dataHolder);
        // Adding plain time needs only an editable day. Adding work-order time also needs the
        // workflow setting. For example, an OPEN day with the setting off shows only the plain add
        // item.
        boolean laborCostTimecardsAllowed = getContext().getStaticData().getWorkflowSettings().isTimeCardFromWoCost();
        _menuItemAddTime.setVisible(!dataHolder.isReadOnly());
        _menuItemAddWOTime.setVisible(!dataHolder.isReadOnly() && laborCostTimecardsAllowed);

    }

    /**
     * The listener is static and receives the activity as an argument, so it holds no reference to
     * any particular activity instance.
     */
    private static class OnDateSetListener implements PersistentDateTimeDialog.DateSetListener<TimecardListActivity> {
        public void onDateSet(TimecardListActivity activity, long date) {
            activity.loadDataAndUpdateUI(new SpecificDateLoader(date));
        }
    }

    @Override
    protected DataSource createDataSource(Intent intent) {
        // The intent is not read: the screen always opens on today's date.
        return new DataSource(DateTools.getToday());
    }

    /**
     * Loads a fixed date and passes the current data holder as the old holder, so the new holder
     * is derived from the one on screen.
     */
    private static final class SpecificDateLoader extends DataSourceLoader<DataSource> {
        private final long _date;

        protected SpecificDateLoader(long date) {
            _date = date;
        }

        @Override
        public void loadDataImpl(DataSource dataSource, DataSourceLoadingContext loadingContext) throws Exception {
            dataSource.loadSpecificDate(_date, dataSource.getDataHolder(), loadingContext);
        }
    }

    static class DataSource extends AbstractDataSource<DataHolder> {
        /**
         * Only seeds the first, empty holder and the first load; later loads take their date from
         * the previous holder.
         */
        private long _initialDate;

        public DataSource(long date) {
            super(PersistIsLoadedState.PersistState);
            this._initialDate = date;
        }

        public DataSource(ParcelReader in) {
            super(in);
        }

        @Override
        protected DataHolder createEmptyDataHolder() {
            return new DataHolder(_initialDate);
        }

        @Override
        protected DataHolder loadDataImpl(DataHolder oldDataHolder, boolean forceRefresh, DataSourceLoadingContext loadingContext) throws Exception {
            // With a previous holder, a refresh reloads the day already shown; otherwise the
            // initial date is used.
            return loadDataImplImpl(oldDataHolder == null ? _initialDate : oldDataHolder.getDate(), oldDataHolder, forceRefresh, loadingContext);
        }

        protected void loadSpecificDate(long date, DataHolder oldDataHolder, DataSourceLoadingContext loadingContext) throws Exception {
            // Unlike loadDataImpl, which returns its holder, this sets the new holder directly on
            // the data source.
            setDataHolder(loadDataImplImpl(date, oldDataHolder, true, loadingContext));
        }

        private DataHolder loadDataImplImpl(long date, DataHolder oldDataHolder, boolean forceRefresh, DataSourceLoadingContext loadingContext) throws Exception {
            final TimecardListMessage msg = new TimecardListMessage(TimecardRecord.class, loadingContext.getSession().getUserId(), date);
            // The list and the status are read from this same message object afterwards, so the
            // reply must be in the message once this call returns.
            loadingContext.sendMessageOnline(msg);

            return onHandleResponse(date, msg, oldDataHolder, loadingContext);
        }

        private DataHolder onHandleResponse(long date, TimecardListMessage msg, DataHolder oldDataHolder, DataSourceLoadingContext loadingContext) {
            List<TimecardRecord> records = msg.getList();
            // Derives the new holder from the old one through the base class, then sets all four
            // day fields from the reply.
            DataHolder newDataHolder = createDataHolder(oldDataHolder);
            newDataHolder._date = date;
            newDataHolder._groupedRecords = buildGroupedRecords(records, loadingContext);
            newDataHolder._totalDuration = calculateTotalDuration(records);
            newDataHolder._timecardStatus = msg.getTimecardStatus();
            return newDataHolder;
        }

        /**
         * Groups records by labor code id: for example, records with codes 5, 7 and 5 give two
         * sections, and code 5's section holds two records plus their summed durations.
         */
        private static ArrayList<TimecardSectionHolder> buildGroupedRecords(List<TimecardRecord> records, final DataSourceLoadingContext loadingContext) {
            ArrayList<TimecardSectionHolder> groupedRecords = new ArrayList<TimecardSectionHolder>();
            Map<Integer, TimecardSectionHolder> sectionsMap = new HashMap<Integer, TimecardSectionHolder>();
            for (TimecardRecord record : records) {
                int laborCodeId = record.getLaborCodeId();
                if (!sectionsMap.containsKey(laborCodeId)) {
                    TimecardSectionHolder section = new TimecardSectionHolder();
                    sectionsMap.put(laborCodeId, section);
                }
                sectionsMap.get(laborCodeId).addRecord(record);
            }
            // Labels are fetched for all the ids in one call. A section whose id gets no labor
            // code back keeps its default unknown label.
            final List<LaborCode> laborCodes = loadingContext.getStaticData().getLaborCodesByIds(sectionsMap.keySet());
            for (LaborCode laborCode : laborCodes) {
                // The map is keyed by the record's labor code id, so each labor code's server id
                // must match that key.
                sectionsMap.get(laborCode.getServerId()).setLaborCode(laborCode.getDisplayableName());
            }
            groupedRecords.addAll(sectionsMap.values());
            // HashMap values come back in no defined order, so the sections are sorted
            // case-insensitively by their resolved label strings, each passed through Tools.nvl.
            Collections.sort(groupedRecords, new Comparator<TimecardSectionHolder>() {
                public int compare(TimecardSectionHolder o1, TimecardSectionHolder o2) {
                    return String.CASE_INSENSITIVE_ORDER.compare(
                            Tools.nvl(loadingContext.getString(o1.getLaborCode())),
                            Tools.nvl(loadingContext.getString(o2.getLaborCode())));
                }
            }
            );
            return groupedRecords;
        }

        private static int calculateTotalDuration(List<TimecardRecord> records) {
            // Plain int sum of the record durations: for example, 30 and 45 give 75, which the
            // title formats in hours and minutes.
            int totalDuration = 0;
            for (TimecardRecord record : records) {
                totalDuration += record.getDuration();
            }
            return totalDuration;
        }
    }


    static class DataHolder extends AbstractDataHolder implements MibetroParcelable {
        private long _date;
        /**
         * Starts as OPEN, so a holder that has not been loaded yet counts as editable.
         */
        private TimecardStatus _timecardStatus = TimecardStatus.OPEN;
        private int _totalDuration;
        private List<TimecardSectionHolder> _groupedRecords;

        public DataHolder(long date) {
            super();
            this._date = date;
        }

        /**
         * The read order (date, sections, total, status) must match writeToParcel exactly.
         */
        public DataHolder(ParcelReader in) {
            super(in);
            _date = in.readLong();
            _groupedRecords = in.readTypedList();
            _totalDuration = in.readInt();
            _timecardStatus = (TimecardStatus) in.readSerializable();
        }

        /**
         * Copies only the base state; onHandleResponse sets the date, sections, total and status
         * right after this.
         */
        public DataHolder(DataHolder oldDataHolder) {
            super(oldDataHolder);
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            super.writeToParcel(dest);
            dest.writeLong(_date);
            dest.writeTypedList(_groupedRecords);
            dest.writeInt(_totalDuration);
            dest.writeSerializable(_timecardStatus);
        }

        public List<TimecardSectionHolder> getGroupedRecords() {
            return _groupedRecords;
        }

        public int getTotalDuration() {
            return _totalDuration;
        }

        public TimecardStatus getTimecardStatus() {
            return _timecardStatus;
        }

        public boolean isReadOnly() {
            return _timecardStatus != TimecardStatus.OPEN;
        }

        public long getDate() {
            return _date;
        }

    }

    /**
     * One labor code section: its label, its records and the sum of their durations, which the
     * header shows as "label - H:M".
     */
    public static class TimecardSectionHolder implements MibetroParcelable {
        private int _total = 0;
        /**
         * The unknown label stays until setLaborCode is called with the labor code's name.
         */
        private LS _laborCode = LS.fromResId(R.string.Cmn_Value_Unknown);
        private List<TimecardRecord> _records = new ArrayList<TimecardRecord>();

        public TimecardSectionHolder() {
        }

        /**
         * The read order (total, label, records) must match writeToParcel.
         */
        public TimecardSectionHolder(ParcelReader in) {
            _total = in.readInt();
            _laborCode = (LS) in.readSerializable();
            _records = in.readTypedList();
        }

        public LS getLaborCode() {
            return _laborCode;
        }

        public LS getHeader() {
            return LS.concat(_laborCode, LS.fromString(" - "), DateTools.formatTimePeriodHM(_total));
        }

        public void setLaborCode(LS laborCode) {
            this._laborCode = laborCode;
        }

        /**
         * Records must be added here rather than through getRecords, so that _total stays equal to
         * the sum of their durations.
         */
        public void addRecord(TimecardRecord record) {
            _records.add(record);
            _total += record.getDuration();
        }

        public List<TimecardRecord> getRecords() {
            return _records;
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            dest.writeInt(_total);
            dest.writeSerializable(_laborCode);
            dest.writeTypedList(_records);
        }
    }
}
