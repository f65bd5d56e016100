/*
 * Screen for editing a work-order count filter, made of a number plus a less/greater interval. The
 * caller passes a WoCountDataHolder under INTENT_COUNT_HOLDER, and DataHolder.createDataHolder
 * wraps it in a UIDataHolder. onFillUIImpl shows its values, fillDataHolder copies the typed count
 * back, and saveImpl returns the same holder under the same key. Interval changes go through a
 * pick-list dialog whose static listener clones the UI holder, edits the clone and rebuilds the
 * screen.
 */
package com.mibetro.common.ui.filters;

import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;

import com.mibetro.common.Tools;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.controls.DefaultEditFieldLayout;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.controls.NewLineAwareLengthInputFilter;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.EmptyDataSource;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.datasources.filters.data.WoCountDataHolder;
import com.mibetro.common.ui.dialogs.PersistentPickListDialog;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;

public class CountFilterActivity extends ActivityWithDataHolder<CountFilterActivity.UIDataHolder,
                                                                  CountFilterActivity.DataHolder,
                                                                  CountFilterActivity.DataSource> {
    /**
     * Used as the extra key both for the incoming holder and for the result returned to the
     * caller.
     */
    public static final String INTENT_COUNT_HOLDER = "dataHolder";

    private DefaultEditFieldLayout _countField;
    private DefaultFieldLayout _countIntervalField;

    @Override
    protected StaticTitleProvider getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.Filter_Title_WoCount);
    }

    @Override
    protected void createUI() {
        setContentView(R.layout.count_filter);

        _countIntervalField = (DefaultFieldLayout)findViewById(R.id.count_filter_interval);
        _countField = (DefaultEditFieldLayout)findViewById(R.id.count_filter_count);

        // The filter is built with a limit of 9 and the field takes number input. If that caps the
        // text at nine digits, the largest value is 999999999, which stays below
        // Integer.MAX_VALUE, so parseInt in fillDataHolder cannot overflow on digits alone.
        _countField.getValueView().setFilters(new InputFilter[]{ new NewLineAwareLengthInputFilter(9)});
        _countField.getValueView().setInputType(InputType.TYPE_CLASS_NUMBER);
        // Selecting all on focus lets a newly typed number replace the old one.
        _countField.getValueView().setSelectAllOnFocus(true);

	    final Button saveBtn = (Button) findViewById(R.id.count_filter_save_btn);
        saveBtn.setOnClickListener(getSubmitClickListener());
    }

    @Override
    protected DataSource createDataSource(Intent intent) {
        return new DataSource();
    }

    @Override
    protected void saveImpl(UIDataHolder dataHolder) {
        // The result carries the same WoCountDataHolder object that the UI holder wraps, so the
        // caller receives the edits made through setCount and setCountIntervalType.
        finishWithOK(IntentHelper.createWithExtra(INTENT_COUNT_HOLDER, dataHolder.getCountDataHolder()));
    }

    @Override
    protected void onFillUIImpl(DataHolder dataHolder, final UIDataHolder uiDataHolder) {
        super.onFillUIImpl(dataHolder, uiDataHolder);

        _countIntervalField.setValue(getString(uiDataHolder.getCountIntervalType().getDisplayableName()));
        _countIntervalField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the typed count into the holder before the dialog opens. The listener
                // later rebuilds the screen from a clone of that holder, so without this step an
                // unsaved count would be lost.
                fillDataHolder();
                showDialog(PersistentPickListDialog.createEnumDialog(R.string.OnlineWoList_DlgTitle_ChooseCountInterval,
                        CountIntervalType.values(), new OnChooseCountInterval()));
            }
        });

        // String.valueOf shows a count of 0 as "0", not as an empty field.
        _countField.setValue(String.valueOf(uiDataHolder.getCount()));
    }

    /**
     * Static, and given the activity as an argument, so it holds no reference to the screen that
     * opened the dialog and works with whichever instance receives the choice.
     */
    public static class OnChooseCountInterval implements
            PersistentPickListDialog.OnItemClickListener<CountFilterActivity, CountIntervalType> {
        @Override
        public void onClick(CountFilterActivity activity, CountIntervalType item) {
            // Edits a clone and passes it to setDataHolderAndRebuildUI instead of changing the
            // current holder in place.
            final UIDataHolder dataHolderClone = activity.getUiDataHolderClone();
            dataHolderClone.setCountIntervalType(item);
            activity.setDataHolderAndRebuildUI(dataHolderClone);
        }
    }

    @Override
    protected void fillDataHolder(UIDataHolder dataHolder) {
        // An empty field is stored as 0; any other text goes through Integer.parseInt.
        dataHolder.setCount(Tools.isEmpty(_countField.getValue()) ? 0 : Integer.parseInt(_countField.getValue()));
    }

    /**
     * Thin wrapper whose getters and setters forward to the WoCountDataHolder, so that holder is
     * the single place where the count and the interval live.
     */
    public static class UIDataHolder extends BaseDataHolder {
        private final WoCountDataHolder _countDataHolder;

        public UIDataHolder(WoCountDataHolder countDataHolder) {
            _countDataHolder = countDataHolder;
        }

        public UIDataHolder(ParcelReader in) {
            super(in);
            // Reads in the same order that writeToParcel writes: superclass state first, then the
            // nested holder.
            _countDataHolder = (WoCountDataHolder) in.readMibetroParcelable();
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            super.writeToParcel(dest);
            dest.writeMibetroParcelable(_countDataHolder);
        }

        public WoCountDataHolder getCountDataHolder() {
            return _countDataHolder;
        }

        public int getCount() {
            return _countDataHolder.getCount();
        }

        public void setCount(int count) {
            _countDataHolder.setCount(count);
        }

        public CountIntervalType getCountIntervalType() {
            return _countDataHolder.getCountIntervalType();

        }

        public void setCountIntervalType(CountIntervalType countIntervalType) {
            _countDataHolder.setCountIntervalType(countIntervalType);
        }
    }

    /**
     * Has no data to load and only supplies an empty DataHolder.
     */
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
            // The values being edited come from the intent extra, not from the data source.
            return new UIDataHolder((WoCountDataHolder) IntentHelper.getParcelableExtra(intent, INTENT_COUNT_HOLDER));
        }
    }
}
