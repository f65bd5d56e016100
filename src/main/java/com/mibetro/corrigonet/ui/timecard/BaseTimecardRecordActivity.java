/*
 * Base screen for editing one timecard record: start date and time, labor code, duration in
 * minutes and a comment. init marks the record as new when the intent has no record extra. That
 * flag then picks the data source, title, delete button, field visibility and duration cap. Each
 * picker dialog gets a static listener that clones the UI data holder, changes one field and
 * passes the clone to setDataHolderAndRebuildUI. Before a dialog opens, fillDataHolder copies the
 * typed comment into the holder so the rebuild keeps it. Subclasses supply the kind settings, data
 * source, save and delete.
 */
package com.mibetro.corrigonet.ui.timecard;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.controls.EditText;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.SimpleActivityAction;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataSource;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.dialogs.OkCancelDialog;
import com.mibetro.common.ui.dialogs.PersistentDateTimeDialog;
import com.mibetro.common.ui.dialogs.PersistentDurationDialog;
import com.mibetro.common.ui.dialogs.PersistentPickListDialog;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.staticdata.LaborCode;

import java.util.List;

/**
 * Full screen editor for time sheet record.
 */
abstract public class BaseTimecardRecordActivity<DataSourceT extends AbstractDataSource<? extends DataHolderT>,
        DataHolderT extends IEditDataHolder<TimecardRecordDataHolder>>
    extends ActivityWithDataHolder<TimecardRecordDataHolder, DataHolderT, DataSourceT>{

    /**
     * Intent key for an existing record; init treats only whether this extra is present as the
     * new-or-existing test.
     */
    public final static String INTENT_TIMECARD_RECORD_DATA = "timecardRecord";
    public final static String INTENT_TIMECARD_DATE = "timecardDate";

    /**
     * Used twice: as the duration dialog's cap for new and short records, and as the upper bound
     * in fillValidationMessageBuilder.
     */
    public static final int TIMECARD_MAX_DURATION_MINUTES = 1440;

    //<editor-fold desc="UI Fields">
    private DefaultFieldLayout _startDateField;
    private DefaultFieldLayout _startTimeField;
    private DefaultFieldLayout _laborCodeField;
    private DefaultFieldLayout _durationField;
    private EditText _commentField;
    private LinearLayout _commentContainer;
    private Button _deleteBtn;
    //</editor-fold>

    private boolean _isNew;

    /**
     * createDataSource, getTitleProvider and onFillUIImpl all read _isNew, so it has to be set
     * here before any of them uses it.
     */
    @Override
    protected void init(Intent intent) {
        super.init(intent);
        _isNew = !intent.hasExtra(INTENT_TIMECARD_RECORD_DATA);
    }

    @Override
    protected final DataSourceT createDataSource(Intent intent) {
        // Final so every subclass builds its source through createDataSourceImpl, which also
        // receives the new-record flag.
        return createDataSourceImpl(intent, _isNew);
    }

    @Override
    protected StaticTitleProvider getTitleProvider() {
        EditTimeRecordKind kindInfo = getKindInfo(_isNew);
        return StaticTitleProvider.fromResId(kindInfo.titleResId);
    }


    @Override
    protected void createUI() {
        // Keeps the soft keyboard hidden when the screen opens, even though the layout has an
        // editable comment field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.timecard_record);

        _startDateField = (DefaultFieldLayout)findViewById(R.id.timecard_record_start_date);
        _startTimeField = (DefaultFieldLayout)findViewById(R.id.timecard_record_start_time);
        _laborCodeField = (DefaultFieldLayout)findViewById(R.id.timecard_record_labor_code);
        _durationField = (DefaultFieldLayout)findViewById(R.id.timecard_record_duration);
        _commentContainer = (LinearLayout)findViewById(R.id.timecard_record_comment_container);
        _commentField = (EditText)findViewById(R.id.timecard_record_comment);
        Button saveBtn = (Button)findViewById(R.id.timecard_record_save_btn);
        // Only save is wired here; the delete button gets its listener in onFillUIImpl, where the
        // record state is known.
        saveBtn.setOnClickListener(getSubmitClickListener());
        _deleteBtn = (Button)findViewById(R.id.timecard_record_delete_btn);
    }

    @Override
    protected void onFillUIImpl(DataHolderT dataHolderT, TimecardRecordDataHolder uiDataHolder) {
        super.onFillUIImpl(dataHolderT, uiDataHolder);
        final EditTimeRecordKind kindInfo = getKindInfo(_isNew);
        _startDateField.setValue(getString(DateTools.formatDate(uiDataHolder.getStartDateTime())));
        // The time row is hidden when the kind forbids editing, but its value is still filled
        // below.
        _startTimeField.setVisibility(kindInfo.canEditTime ? View.VISIBLE : View.GONE);
        _startTimeField.setValue(getString(DateTools.formatTime(uiDataHolder.getStartDateTime())));

        _startTimeField.setOnClickListenerAndArrow(new SafeClickListener() {
            @Override
            public void handle() {
                fillDataHolder(); //save user entered comments
                // The dialog starts from the stored start; OnTimeSetListener merges the picked
                // value back into that start instead of replacing it.
                showDialog(PersistentDateTimeDialog.createTimeDialog(uiDataHolder.getStartDateTime(), true, new OnTimeSetListener()));
            }
        });

        LaborCode laborCode = getLaborCodeOrDefault(uiDataHolder);
        // An id of 0 means no labor code is set yet. The default code's server id is written back
        // so save and validation see a real id, not just the displayed name.
        if(uiDataHolder.getLaborCodeId() == 0){
            uiDataHolder.setLaborCodeId(laborCode.getServerId());
        }

        _laborCodeField.setValue(laborCode.getDisplayableName());
        _laborCodeField.setOnClickListenerAndArrow(new SafeClickListener() {
            @Override
            public void handle() {
                fillDataHolder();
                // The current id is passed along so the list can be built around the record's
                // present code, filtered to WO codes when the kind asks for it.
                List<LaborCode> laborCodes = getLaborCodes(uiDataHolder.getLaborCodeId(), kindInfo.showWoLaborCodesOnly);
                showDialog(PersistentPickListDialog.createDialog(R.string.WoCosts_DlgTitle_ChooseLaborCode, laborCodes, new OnChooseLaborCodeListener()));

            }
        });
        _durationField.setValue(DateTools.formatTimePeriodHM(uiDataHolder.getDuration()));
        _durationField.setOnClickListenerAndArrow(new SafeClickListener() {
            @Override
            protected void handle() {
                fillDataHolder(); //save user entered comments
                // existing records already longer than a day are not limited; the limit is in
                // minutes, 1440 minutes is 24 hours, and the same constant bounds validation.
                boolean no24HoursLimit = (! _isNew) && (uiDataHolder.getDuration() > TIMECARD_MAX_DURATION_MINUTES);
                // Example: an existing 1500-minute record gets a cap of 9999999, while a new
                // record or an existing 600-minute one is capped at 1440. Validation still warns
                // for anything above 1440.
                int maxDuration = no24HoursLimit ? 9999999 : TIMECARD_MAX_DURATION_MINUTES;
                showDialog(new PersistentDurationDialog(LS.fromResId(R.string.Cmn_Title_Duration), new OnDurationChangeListener(),
                        uiDataHolder.getDuration(), maxDuration, false));
            }
        });

        _commentField.setText(uiDataHolder.getComment());
        // Only the container is hidden; the comment field is still filled and still read by
        // fillDataHolder.
        if(!kindInfo.containsComments){
            _commentContainer.setVisibility(View.GONE);
        }

        // A new record has nothing to delete yet, so the button only shows for existing records.
        _deleteBtn.setVisibility(_isNew ? View.GONE : View.VISIBLE);

        _deleteBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void handle() {
                // Deletion waits for confirmation; DeleteRecordAction is a separate class with a
                // ParcelReader constructor rather than an anonymous callback.
                showDialog(new OkCancelDialog(LS.fromResId(R.string.Alert_DlgMsg_ConfirmDelete_1,
                        LS.fromResId(R.string.Alert_DlgMsg_ConfirmDeleteTimeCardRecord)),  new DeleteRecordAction()));

            }
        });
    }

    protected LaborCode getLaborCodeOrDefault(TimecardRecordDataHolder uiDataHolder){
        // Any id above zero is looked up, falling back to the static data's unknown entry. Zero or
        // a negative id gets the default code.
        return uiDataHolder.getLaborCodeId() > 0
                ?  getContext().getStaticData().getLaborCodeOrUnknown(uiDataHolder.getLaborCodeId())
                : getContext().getStaticData().getDefaultLaborCode();
    }

    private List<LaborCode> getLaborCodes(int currentLaborCodeId, boolean showWOLaborCodesOnly) {
         return getContext().getStaticData().getLaborCodesWithUnknown(currentLaborCodeId, showWOLaborCodesOnly);
    }

    @Override
    protected void fillDataHolder(TimecardRecordDataHolder dataHolderT) {
        // Only the comment comes from a widget; start time, labor code and duration reach the
        // holder through the dialog listeners.
        dataHolderT.setComment(_commentField.getStringValue());
    }

    @Override
    protected void fillValidationMessageBuilder(TimecardRecordDataHolder dataHolderT, ValidationMessageBuilder messageBuilder) {
        super.fillValidationMessageBuilder(dataHolderT, messageBuilder);
        // Warns on 0 and on anything above 1440, e.g. 1441. Existing records above a day therefore
        // get a warning even though their dialog allowed it.
        if(dataHolderT.getDuration() == 0 || dataHolderT.getDuration() > TIMECARD_MAX_DURATION_MINUTES){
            messageBuilder.addWarning(R.string.Cmn_Validation_InvalidDuration);
        }
    }



    @Override
    protected void saveImpl(TimecardRecordDataHolder dataHolder) {
        // The subclass stores the record with the new-or-existing flag, then the screen closes
        // with an OK result.
        saveTimecardRecord(dataHolder, _isNew);
        finishWithOK();
    }

    abstract protected void saveTimecardRecord(TimecardRecordDataHolder dataHolder, boolean isNew);
    abstract protected void deleteTimecardRecord(TimecardRecordDataHolder dataHolder);
    abstract protected EditTimeRecordKind getKindInfo(boolean isNew);
    protected abstract DataSourceT createDataSourceImpl(Intent intent, boolean isNew);

    /**
     * Runs when the delete confirmation is accepted. The activity comes in as a parameter, deletes
     * a clone of the current UI holder and closes with OK.
     */
    static class DeleteRecordAction<DataHolderT extends IEditDataHolder<TimecardRecordDataHolder>>
            extends SimpleActivityAction<BaseTimecardRecordActivity<?, DataHolderT>> {
        public DeleteRecordAction() {
        }

        public DeleteRecordAction(ParcelReader in) {
            super(in);
        }

        @Override
        public void onAction(BaseTimecardRecordActivity<?, DataHolderT> parent) {
            parent.deleteTimecardRecord(parent.getUiDataHolderClone());
            parent.finishWithOK();
        }
    }


    /**
     * Static listeners like this get the activity as an argument instead of holding a reference to
     * it. This one stores the picked duration in minutes on a clone and rebuilds the screen.
     */
    private static class OnDurationChangeListener implements PersistentDurationDialog.OnDurationChangedListener<BaseTimecardRecordActivity<?,?>>{
        @Override
        public void onDurationSet(BaseTimecardRecordActivity<?,?> activity, int duration) {
            TimecardRecordDataHolder dataHolder = activity.getUiDataHolderClone();
            dataHolder.setDuration(duration);
            activity.setDataHolderAndRebuildUI(dataHolder);
        }
    }

    /**
     * Only a time dialog is opened, so the start date itself cannot be changed on this screen.
     */
    private static class OnTimeSetListener implements PersistentDateTimeDialog.DateSetListener<BaseTimecardRecordActivity<?,?>>{
        @Override
        public void onDateSet(BaseTimecardRecordActivity<?,?> activity, long ms) {
            TimecardRecordDataHolder dataHolder = activity.getUiDataHolderClone();
            long dateTime = dataHolder.getStartDateTime();
            // Combines the existing start with the dialog's value through
            // DateTools.mergeDateAndTime before storing it on the clone.
            dateTime = DateTools.mergeDateAndTime(dateTime, ms);
            dataHolder.setStartDateTime(dateTime);
            activity.setDataHolderAndRebuildUI(dataHolder);
        }
    }

    /**
     * Stores the picked code's server id, the same id getLaborCodeOrDefault later resolves for
     * display.
     */
    public static class OnChooseLaborCodeListener implements PersistentPickListDialog.OnItemClickListener<BaseTimecardRecordActivity<?, ?>, LaborCode>{
        @Override
        public void onClick(BaseTimecardRecordActivity<?, ?> activity, LaborCode item) {
            TimecardRecordDataHolder dataHolder = activity.getUiDataHolderClone();
            dataHolder.setLaborCodeId(item.getServerId());
            activity.setDataHolderAndRebuildUI(dataHolder);
        }
    }

    /**
     * Per-mode settings that a subclass returns from getKindInfo. They drive the title, whether
     * the time row shows, the labor-code filter and whether the comment area shows.
     */
    protected static class EditTimeRecordKind{
        public final int titleResId;
        public final boolean canEditTime;
        public final boolean showWoLaborCodesOnly;
        public final boolean containsComments;

        /**
         * Parameter order differs from field order: showWoLaborCodesOnly comes before canEditTime,
         * so callers must pass arguments in this order.
         */
        EditTimeRecordKind(int titleResId, boolean showWoLaborCodesOnly, boolean canEditTime, boolean containsComments) {
            this.showWoLaborCodesOnly = showWoLaborCodesOnly;
            this.titleResId = titleResId;
            this.canEditTime = canEditTime;
            this.containsComments = containsComments;
        }
    }
}
