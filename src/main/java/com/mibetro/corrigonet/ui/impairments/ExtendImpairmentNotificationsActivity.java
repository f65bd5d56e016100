/*
 * A notifications screen for extending an impairment. It adds an "extend by" duration row and a
 * computed end time row above the base notification controls. The extension is kept in
 * UIDataHolder.duration; the static duration listener updates a clone and rebuilds the UI, which
 * recomputes the end time. Validation warns on a zero extension, and updateImparment copies the
 * extension onto the impairment.
 */
package com.mibetro.corrigonet.ui.impairments;

import android.content.Intent;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.controls.FieldFactory;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.EmptyDataSource;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.dialogs.PersistentDurationDialog;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;

public class ExtendImpairmentNotificationsActivity
        extends BaseImpairmentNotificationsActivity<ExtendImpairmentNotificationsActivity.UIDataHolder,
        ExtendImpairmentNotificationsActivity.DataHolder, ExtendImpairmentNotificationsActivity.DataSource> {
    private DefaultFieldLayout _durationField;
    private DefaultFieldLayout _endTimeField;

    /**
     * Inserting at index 0 places both rows above everything the base class added to rootView.
     */
    @Override
   protected void createNotificationsUI(ViewGroup rootView) {
        super.createNotificationsUI(rootView);
        LinearLayout unresolvedIssueFieldContainer = new LinearLayout(this);
        unresolvedIssueFieldContainer.setOrientation(LinearLayout.VERTICAL);
        {
            _durationField = createDurationField();
            unresolvedIssueFieldContainer.addView(_durationField);
            _endTimeField = createEndTimeField();
            unresolvedIssueFieldContainer.addView(_endTimeField);
        }
        rootView.addView(unresolvedIssueFieldContainer, 0);
    }

    /**
     * The value is right-aligned with the wide value weight, the same layout as the end time row.
     * Only this row gets a click listener, which is set in onFillUIImpl.
     */
    private DefaultFieldLayout createDurationField() {
        DefaultFieldLayout field = FieldFactory.getValueAccentedField(this);
        field.setLabel(getString(R.string.Impairment_CellTitle_ExtendBy));
        field.setLabelAndBigValueWeights();
        field.setDivider(true);
        field.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        return field;
    }

    private DefaultFieldLayout createEndTimeField() {
        DefaultFieldLayout field = FieldFactory.getValueAccentedField(this);
        field.setLabel(getString(R.string.Impairment_CellTitle_EndTime));
        field.setLabelAndBigValueWeights();
        field.setDivider(true);
        field.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        return field;
    }

    /**
     * The listener is replaced on every fill, so the dialog opens at the extension currently
     * shown.
     */
    @Override
    protected void onFillUIImpl(DataHolder dataHolder, final UIDataHolder uiDataHolder) {
        super.onFillUIImpl(dataHolder, uiDataHolder);
        _durationField.setValue(DateTools.formatTimePeriodDHM(uiDataHolder.duration));
        _durationField.setOnClickListenerAndArrow(new SafeClickListener() {
            @Override
            protected void handle() {
                fillDataHolder();
                showDialog(new PersistentDurationDialog<>(LS.fromResId(R.string.Impairment_CellTitle_ExtendBy), new OnDurationChangeListener(),
                        uiDataHolder.duration, Integer.MAX_VALUE, true));
            }
        });
        // Durations are in minutes of 60000 ms, and the end is the start plus the current duration
        // plus the extension. Example: an existing 90 with an extension of 30 gives start + 120 *
        // 60000 = start + 7,200,000 ms, which is two hours after the start.
        long endTime = _impairment.getStartDate() +
                (_impairment.getDuration() + uiDataHolder.duration) * 60000L;
        _endTimeField.setValue(getString(DateTools.formatDateTime(endTime)));
    }

    @Override
    protected void fillValidationMessageBuilder(UIDataHolder uiDataHolder, ValidationMessageBuilder builder) {
        super.fillValidationMessageBuilder(uiDataHolder, builder);
        // A zero extension gets a warning, since it would leave the end time unchanged.
        if (uiDataHolder.duration == 0) {
            builder.addWarning(R.string.Cmn_Validation_DurationLessThanZero);
        }
    }

    /**
     * The class is static, so no activity instance is captured. It receives the activity, sets the
     * extension on a clone of the holder and rebuilds the UI, which recomputes the end time row.
     */
    private static class OnDurationChangeListener implements PersistentDurationDialog.OnDurationChangedListener<ExtendImpairmentNotificationsActivity> {
        @Override
        public void onDurationSet(ExtendImpairmentNotificationsActivity activity, int duration) {
            UIDataHolder dataHolider = activity.getUiDataHolderClone();
            dataHolider.duration = duration;
            activity.setDataHolderAndRebuildUI(dataHolider);
        }
    }

    /**
     * Sets the impairment's duration to the extension alone, not to the total used for the end
     * time row. ExtendImpairmentMessage then sends this value under "l".
     */
    @Override
    protected void updateImparment(UIDataHolder uiDataHolder) {
        super.updateImparment(uiDataHolder);
        _impairment.setDuration(uiDataHolder.duration);
    }

    @Override
    protected DataSource createDataSource(Intent intent) {
        return new DataSource();
    }


    /**
     * Adds the extension in minutes after the base fields; it stays 0 until one is chosen. The
     * reader constructor and writeToParcel must keep the same order.
     */
    public static class UIDataHolder extends BaseImpairmentNotificationsDataHolder {
        public int duration;

        public UIDataHolder() {
        }

        public UIDataHolder(ParcelReader reader) {
            super(reader);
            duration = reader.readInt();

        }

        @Override
        public void writeToParcel(ParcelWriter writer) {
            super.writeToParcel(writer);
            writer.writeInt(duration);
        }
    }

    /**
     * Holds no loaded data. createDataHolder returns a form whose extension is 0.
     */
    public static class DataHolder extends AbstractDataHolder implements IEditDataHolder<UIDataHolder> {
        protected DataHolder() {
        }

        protected DataHolder(DataHolder oldDataHolder) {
            super(oldDataHolder);
        }

        protected DataHolder(ParcelReader reader) {
            super(reader);
        }

        @Override
        public UIDataHolder createDataHolder(MibetroContext ctx, Intent intent) {
            return new UIDataHolder();
        }
    }

    /**
     * There is nothing to load, so the source only supplies a fresh DataHolder.
     */
    public static class DataSource extends EmptyDataSource<DataHolder> {
        protected DataSource() {
        }

        protected DataSource(ParcelReader reader) {
            super(reader);
        }

        @Override
        protected DataHolder createEmptyDataHolder() {
            return new DataHolder();
        }
    }
}
