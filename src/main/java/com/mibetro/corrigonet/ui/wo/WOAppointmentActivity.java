/*
 * Lets the user set a work order's appointment type and scheduled start date and time, then stores
 * both on the order and sends an update message. The data source supplies a DataHolder wrapping
 * the work order, and createDataHolder copies the order's current type and start date into an
 * editable UIDataHolder. Each pick of type, date or time goes through a static listener that
 * clones the UI holder, changes one field and calls setDataHolderAndRebuildUI, so onFillUIImpl
 * redraws every field from the new copy. A date of 0 means no date is set. Validation adds
 * warnings for a missing or non-future date, and saveImpl writes the two values back.
 */
package com.mibetro.corrigonet.ui.wo;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.mibetro.common.CurrentTimeProvider;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolderWithWO;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.dialogs.PersistentDateTimeDialog;
import com.mibetro.common.ui.dialogs.PersistentPickListDialog;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.wo.WOUpdateMessage;
import com.mibetro.corrigonet.wo.WorkOrder;

public class WOAppointmentActivity extends ActivityWithDataHolder<WOAppointmentActivity.UIDataHolder,
        WOAppointmentActivity.DataHolder,
        WOAppointmentActivity.DataSource> {

    @Override
    protected DataSource createDataSource(Intent intent) {
        return new DataSource(intent);
    }

    @Override
    protected StaticTitleProvider getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.Wo_ScrTitle_Scheduling);
    }

    /**
     * Looked up once in createUI, then refilled with values and click listeners by onFillUIImpl on
     * every rebuild.
     */
    private DefaultFieldLayout _dateField;
    private DefaultFieldLayout _timeField;
    private DefaultFieldLayout _typeField;

    @Override
    protected void createUI() {
        setContentView(R.layout.wo_appointment);

        _typeField = (DefaultFieldLayout) findViewById(R.id.wo_appointment_type);
        _dateField = (DefaultFieldLayout) findViewById(R.id.wo_appointment_date);
        _timeField = (DefaultFieldLayout) findViewById(R.id.wo_appointment_time);
        Button saveBtn = (Button) findViewById(R.id.wo_appointment_save_btn);
        // The submit listener comes from the base activity, which drives validation and saving.
        saveBtn.setOnClickListener(getSubmitClickListener());
    }


    @Override
    protected void onFillUIImpl(DataHolder dataHolder, final UIDataHolder uiDataHolder) {
        super.onFillUIImpl(dataHolder, uiDataHolder);

        _typeField.setValue(uiDataHolder.pteType.getDisplayableName());
        _typeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is a static nested class that gets the activity as an argument, so
                // it holds no reference to this instance.
                showDialog(PersistentPickListDialog.createEnumDialog(R.string.Wo_DlgTitle_ChooseApptType, WorkOrder.PteType.sortedValues(WOAppointmentActivity.this), new OnChooseAppointmentType()));
            }
        });

        // A zero date is shown as the "not defined" placeholders, not as a formatted time.
        if (uiDataHolder.date != 0) {
            _dateField.setValue(DateTools.formatDate(uiDataHolder.date));
            _timeField.setValue(DateTools.formatTime(uiDataHolder.date));
        } else {
            _dateField.setValue(getString(R.string.Cmn_Date_NotDefined));
            _timeField.setValue(getString(R.string.Cmn_Time_NotDefined));
        }

        _dateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getDateSafe seeds the picker with the current local time when no date is stored
                // yet.
                showDialog(PersistentDateTimeDialog.createDateDialog(uiDataHolder.getDateSafe(), true, new OnDateSetListener()));
            }
        });

        _timeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(PersistentDateTimeDialog.createTimeDialog(uiDataHolder.getDateSafe(), true, new OnTimeSetListener()));
            }
        });
    }

    private static class OnTimeSetListener implements PersistentDateTimeDialog.DateSetListener<WOAppointmentActivity> {
        @Override
        public void onDateSet(WOAppointmentActivity activity, long time) {
            UIDataHolder dataHolderClone = activity.getUiDataHolderClone();
            // Puts the picked time onto the stored day, or onto today when the date is 0, so
            // picking only a time still yields a full timestamp.
            dataHolderClone.date = DateTools.mergeDateAndTime(dataHolderClone.getDateSafe(), time);
            activity.setDataHolderAndRebuildUI(dataHolderClone);
        }
    }

    private static class OnDateSetListener implements PersistentDateTimeDialog.DateSetListener<WOAppointmentActivity> {
        @Override
        public void onDateSet(WOAppointmentActivity activity, long date) {
            UIDataHolder dataHolderClone = activity.getUiDataHolderClone();
            // Takes the day from the picked date and keeps the time of day of the stored
            // timestamp.
            dataHolderClone.date = DateTools.mergeDateAndTime(date, dataHolderClone.date);
            activity.setDataHolderAndRebuildUI(dataHolderClone);
        }
    }

    public static class OnChooseAppointmentType implements PersistentPickListDialog.OnItemClickListener<WOAppointmentActivity, WorkOrder.PteType> {
        @Override
        public void onClick(WOAppointmentActivity activity, WorkOrder.PteType pteType) {
            UIDataHolder dataHolderClone = activity.getUiDataHolderClone();
            dataHolderClone.pteType = pteType;
            // Choosing Appointment with no date fills in the current time, so the empty-date
            // warning does not fire at once. Other types leave the date unchanged, including 0.
            if (WorkOrder.PteType.Appointment == pteType && dataHolderClone.date == 0) {
                dataHolderClone.date = CurrentTimeProvider.currentLocalTime();
            }
            activity.setDataHolderAndRebuildUI(dataHolderClone);
        }
    }

    /**
     * Nothing needs copying here: the dialog listeners already write each change into the UI
     * holder.
     */
    @Override
    protected void fillDataHolder(UIDataHolder uiDataHolder) {
        //do nothing, time is set
    }

    @Override
    protected void fillValidationMessageBuilder(UIDataHolder uiDataHolder, ValidationMessageBuilder messageBuilder) {
        super.fillValidationMessageBuilder(uiDataHolder, messageBuilder);

        // An Appointment must have a date. Other types may keep 0.
        if (uiDataHolder.pteType == WorkOrder.PteType.Appointment && uiDataHolder.date == 0) {
            messageBuilder.addEmptyWarning(R.string.Cmn_CellTitle_Date);
        }
        // The future check runs only when the date differs from the stored start date. For
        // example, if the stored start was yesterday and only the type is changed, the dates are
        // equal and no warning is added.
        if (uiDataHolder.date != getDataHolder().getWorkOrder().getScheduleStartDate()) {
            if (!DateTools.isInFutureSoft(uiDataHolder.date)) {
                messageBuilder.addWarning(R.string.Wo_Validation_StartDateShouldBeInFuture);
            }
        }
    }

    @Override
    protected void saveImpl(UIDataHolder uiDataHolder) {
        WorkOrder workOrder = getDataHolder().getWorkOrder();
        workOrder.setPteType(uiDataHolder.pteType);
        workOrder.setScheduleStartDate(uiDataHolder.date);

        // The order is saved first. Then an APPOINTMENT update keyed by its storage id is queued,
        // and the screen closes with an OK result.
        getContext().getWorkOrderManager().saveWorkOrderToDB(workOrder);
        WOUpdateMessage.UpdateField[] woUpdateFields = {WOUpdateMessage.UpdateField.APPOINTMENT};
        WOUpdateMessage msg = new WOUpdateMessage(workOrder.getStorageId(), woUpdateFields);
        getContext().getMessageManager().sendMessage(msg);

        finishWithOK();
    }

    /**
     * Editable copy of the two values. The parcel order is base state, date, pteType, and the
     * reader constructor must read them in that same order.
     */
    static class UIDataHolder extends BaseDataHolder {
        public long date;
        public WorkOrder.PteType pteType;

        private UIDataHolder(ParcelReader reader) {
            super(reader);
            date = reader.readLong();
            pteType = (WorkOrder.PteType) reader.readSerializable();
        }

        UIDataHolder(WorkOrder workOrder) {
            pteType = workOrder.getPteType();
            date = workOrder.getScheduleStartDate();
        }

        @Override
        public void writeToParcel(ParcelWriter writer) {
            super.writeToParcel(writer);
            writer.writeLong(date);
            writer.writeSerializable(pteType);
        }

        public long getDateSafe() {
            // Falls back to the current local time for display and pickers without changing the
            // stored 0.
            return date != 0 ? date : CurrentTimeProvider.currentLocalTime();
        }
    }

    static class DataHolder extends AbstractDataHolderWithWO implements IEditDataHolder<UIDataHolder> {

        protected DataHolder() {
        }

        /**
         * Copy constructor, delegating all state to the base holder.
         */
        protected DataHolder(DataHolder origin) {
            super(origin);
        }

        @Override
        public UIDataHolder createDataHolder(MibetroContext context, Intent intent) {
            return new UIDataHolder(getWorkOrder());
        }
    }

    /**
     * Loading is inherited from WODataSourceWrapper. This class only supplies the empty DataHolder
     * type.
     */
    public static class DataSource extends WODataSourceWrapper<DataHolder> {
        protected DataSource(Intent intent) {
            super(intent);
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
