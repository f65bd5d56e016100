/*
 * Screen for editing a date filter, made of an interval type and, for some types, a date. The
 * caller passes a DateDataHolder under INTENT_DATE_HOLDER and a DateFilterType under
 * INTENT_DATE_FILTER_TYPE. The type sets the title and limits which intervals are offered. Both
 * fields are edited only through dialogs whose static listeners clone the UI holder, change it and
 * rebuild the screen, and saveImpl returns the same DateDataHolder under the same key.
 */
package com.mibetro.common.ui.filters;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.EmptyDataSource;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.datasources.filters.data.DateDataHolder;
import com.mibetro.common.ui.dialogs.PersistentDateTimeDialog;
import com.mibetro.common.ui.dialogs.PersistentPickListDialog;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;

public class DateFilterActivity extends ActivityWithDataHolder<DateFilterActivity.UIDataHolder,
                                                                  DateFilterActivity.DataHolder,
                                                                  DateFilterActivity.DataSource> {
    private DefaultFieldLayout _dateTypeField;
    private DefaultFieldLayout _dateField;
    /**
     * Read in init and used afterwards by the title provider and by the interval dialog, so the
     * intent must carry it.
     */
    private DateFilterType _dateFilterType;

    public static final String INTENT_DATE_HOLDER = "dateHolder";
    public static final String INTENT_DATE_FILTER_TYPE = "dateFilterType";

    @Override
    protected void init(Intent intent) {
        super.init(intent);
        // Set here, after super.init, before getTitleProvider reads it for the title.
        _dateFilterType = (DateFilterType)intent.getSerializableExtra(INTENT_DATE_FILTER_TYPE);
    }

    @Override
    protected DataSource createDataSource(Intent intent) {
        return new DataSource();
    }

    @Override
    protected StaticTitleProvider getTitleProvider() {
        return StaticTitleProvider.fromLS(_dateFilterType.getLabel());
    }

    @Override
    protected void createUI() {
        setContentView(R.layout.date_filter);

        _dateTypeField = (DefaultFieldLayout)findViewById(R.id.date_filter_type);
        _dateField = (DefaultFieldLayout)findViewById(R.id.date_filter_date);

        final Button saveBtn = (Button) findViewById(R.id.date_filter_save_btn);
        saveBtn.setOnClickListener(getSubmitClickListener());
    }

    @Override
    protected void saveImpl(UIDataHolder dataHolder) {
        finishWithOK(IntentHelper.createWithExtra(INTENT_DATE_HOLDER, dataHolder.getDateDataHolder()));
    }

    @Override
    protected void onFillUIImpl(DataHolder dataHolder, final UIDataHolder uiDataHolder) {
        super.onFillUIImpl(dataHolder, uiDataHolder);

        _dateTypeField.setValue(uiDataHolder.getDateIntervalType().getDisplayableName());
        _dateTypeField.setOnClickListenerAndArrow(new SafeClickListener() {
            @Override
            protected void handle() {
                fillDataHolder();
                // The intervals offered depend on the filter type; OVERDUE appears only for
                // DATE_DUE.
                showDialog(PersistentPickListDialog.createEnumDialog(R.string.OnlineWoList_DlgTitle_ChooseDateInterval,
                        DateIntervalType.values(_dateFilterType), new OnChooseDateIntervalListener()));
            }
        });

        _dateField.setValue(getString(DateTools.formatDate(uiDataHolder.getDate())));
        // The date row is shown only for intervals that need a date: BEFORE, AFTER and ON.
        _dateField.setVisibility(uiDataHolder.getDateIntervalType().hasDate() ? View.VISIBLE : View.GONE);
        _dateField.setOnClickListenerAndArrow(new SafeClickListener() {
            @Override
            protected void handle() {
                fillDataHolder();
                // The dialog starts from the date currently held in the UI holder.
                showDialog(PersistentDateTimeDialog.createDateDialog(uiDataHolder.getDate(),
                        true, new OnDateSetListener()));
            }
        });
    }

    /**
     * Nothing needs copying because both values change only through the dialog listeners, which
     * write into a cloned holder directly.
     */
    @Override
    protected void fillDataHolder(UIDataHolder dataHolder) {
        //No data to copy from UI
    }

    /**
     * Static, and given the activity as an argument like the interval listener, so it holds no
     * reference to the screen that opened the dialog.
     */
    public static class OnDateSetListener implements PersistentDateTimeDialog.DateSetListener<DateFilterActivity> {
        @Override
        public void onDateSet(DateFilterActivity activity, long date) {
            final UIDataHolder dataHolderClone = activity.getUiDataHolderClone();
            dataHolderClone.setDate(date);
            activity.setDataHolderAndRebuildUI(dataHolderClone);
        }
    }

    public static class OnChooseDateIntervalListener implements
            PersistentPickListDialog.OnItemClickListener<DateFilterActivity, DateIntervalType> {
        @Override
        public void onClick(DateFilterActivity activity, DateIntervalType item) {
            final UIDataHolder dataHolderClone = activity.getUiDataHolderClone();
            dataHolderClone.setIntervalDateType(item);
            // Each interval change resets the date to today. Switching from ALL to BEFORE, for
            // example, starts from today rather than from a date kept from an earlier choice.
            dataHolderClone.setDate(DateTools.getToday());
            activity.setDataHolderAndRebuildUI(dataHolderClone);
        }
    }

    /**
     * Forwards every getter and setter to the wrapped DateDataHolder, which is also the object
     * saveImpl returns.
     */
    public static class UIDataHolder extends BaseDataHolder {
        private final DateDataHolder _dateDataHolder;

        public UIDataHolder(DateDataHolder dateDataHolder) {
            _dateDataHolder = dateDataHolder;
        }

        private UIDataHolder(ParcelReader in) {
            super(in);
            // Reads in the same order that writeToParcel writes: superclass state first, then the
            // nested holder.
            _dateDataHolder = (DateDataHolder) in.readMibetroParcelable();
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            super.writeToParcel(dest);
            dest.writeMibetroParcelable(_dateDataHolder);
        }

        public DateDataHolder getDateDataHolder() {
            return _dateDataHolder;
        }

        public long getDate() {
            return _dateDataHolder.getDate();
        }

        public void setDate(long date) {
            _dateDataHolder.setDate(date);
        }

        public DateIntervalType getDateIntervalType() {
            return _dateDataHolder.getDateIntervalType();
        }

        public void setIntervalDateType(DateIntervalType dateType) {
            _dateDataHolder.setIntervalDateType(dateType);
        }
    }

    public static class DataSource extends EmptyDataSource<DataHolder> {
        protected DataSource() {
        }

        protected DataSource(ParcelReader in) {
            super(in);
        }

        @Override
        protected DataHolder createEmptyDataHolder() {
            return new DataHolder();
        }
    }

    public static class DataHolder extends AbstractDataHolder implements IEditDataHolder<UIDataHolder> {
        protected DataHolder() {
        }

        protected DataHolder(DataHolder oldDataHolder) {
            super(oldDataHolder);
        }

        @Override
        public UIDataHolder createDataHolder(MibetroContext context, Intent intent) {
            // The initial values come from the intent extra; the data source holds nothing.
            return new UIDataHolder((DateDataHolder) IntentHelper.getParcelableExtra(intent, INTENT_DATE_HOLDER));
        }
    }
}
