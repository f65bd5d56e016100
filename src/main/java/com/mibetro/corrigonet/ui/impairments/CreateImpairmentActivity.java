/*
 * Collects the values for a new impairment (work zone, type, two texts, start time and expected
 * duration) in a UIDataHolder and shows each as a tappable row that opens a selection list, a text
 * or date editor, or a duration dialog. Each editor returns through onOkResult or the static
 * duration listener; both change a clone of the holder and set it back, so onFillUIImpl redraws
 * the rows from the new values. fillValidationMessageBuilder adds the form's warnings. saveImpl
 * asks the server for an impairment record for the chosen community and type, fills it from the
 * form and hands it to CreateImpairmentAction. The data source loads nothing, so every form starts
 * blank.
 */
package com.mibetro.corrigonet.ui.impairments;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.mibetro.common.CurrentTimeProvider;
import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.activities.edit.EditDateTimeActivity;
import com.mibetro.common.ui.activities.edit.EditLongTextActivity;
import com.mibetro.common.ui.activities.edit.PositiveButtonKind;
import com.mibetro.common.ui.activities.lists.SimpleOnlineSelectionListModel;
import com.mibetro.common.ui.asynctask.AsyncTaskKind;
import com.mibetro.common.ui.asynctask.MibetroAsyncTask;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.controls.FieldFactory;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.EmptyDataSource;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.dialogs.PersistentDurationDialog;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.ui.RequestCodes;

/**
 * The generic arguments are the three nested classes below: the form state, a holder with no
 * loaded data, and an empty source.
 */
public class CreateImpairmentActivity extends ActivityWithDataHolder<CreateImpairmentActivity.UIDataHolder, CreateImpairmentActivity.DataHolder, CreateImpairmentActivity.DataSource> {
    /**
     * The row views are built once in createUI and kept, so onFillUIImpl can rewrite their values
     * and listeners on every refill.
     */
    private DefaultFieldLayout _communityField;
    private DefaultFieldLayout _typeField;
    private DefaultFieldLayout _descriptionField;
    private DefaultFieldLayout _reasonField;
    private DefaultFieldLayout _startDateTimeField;
    private DefaultFieldLayout _durationField;
    private Button _saveBtn;
    /**
     * onOkResult uses these codes to tell which editor returned. The community list comes back
     * instead under SimpleOnlineSelectionListModel.REQUEST_CODE_LIST.
     */
    private static final int SELECT_TYPE_REQUEST_CODE = RequestCodes.SELECT_IMPAIRMENT_TYPE;
    private static final int EDIT_DESCRIPTION_REQUEST_CODE = RequestCodes.EDIT_DESCRIPTION_REQUEST_CODE;
    private static final int EDIT_REASON_REQUEST_CODE = RequestCodes.EDIT_REASON_REQUEST_CODE;
    private static final int EDIT_START_DATE_REQUEST_CODE = RequestCodes.EDIT_START_DATE_REQUEST_CODE;

    /**
     * Character limits passed to the long text editor for the description and the reason.
     */
    private static final int DESCRIPTION_MAX_LENGTH = 512;
    private static final int REASON_MAX_LENGTH = 512;

    public CreateImpairmentActivity() {
    }

    @Override
    protected StaticTitleProvider getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.Impairment_ScrTitle_CreateImpairment);
    }

    @Override
    protected void createUI() {
        ScrollView scrollView = new ScrollView(this);

        LinearLayout rootView = new LinearLayout(this);
        rootView.setOrientation(LinearLayout.VERTICAL);

        // Only the community and type rows get click listeners here. The other four get theirs in
        // onFillUIImpl, because those listeners read the values of the holder being shown.
        _communityField = createCommunityField();
        _typeField = createTypeField();
        _descriptionField = createField(R.string.Impairment_CellTitle_SystemsOffline);
        _reasonField = createField(R.string.Impairment_Title_Reason);
        _startDateTimeField = createField(R.string.Impairment_CellTitle_StartDateTime);
        _durationField = createField(R.string.Impairment_CellTitle_ExpectedDuration);

        _saveBtn = new Button(this);
        _saveBtn.setText(R.string.Cmn_Btn_Save);
        _saveBtn.setOnClickListener(getSubmitClickListener());

        rootView.addView(_communityField);
        rootView.addView(_typeField);
        rootView.addView(_descriptionField);
        rootView.addView(_reasonField);
        rootView.addView(_startDateTimeField);
        rootView.addView(_durationField);
        rootView.addView(_saveBtn);

        scrollView.addView(rootView);
        setContentView(scrollView);
    }

    /**
     * Opens the community selection list for the current user. onOkResult takes the choice from a
     * "community" extra sent under REQUEST_CODE_LIST.
     */
    private DefaultFieldLayout createCommunityField() {
        return createField(R.string.Impairment_CellTitle_WorkZone, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunityListModel model = new CommunityListModel(
                        LS.fromResId(R.string.Impairment_CellTitle_WorkZone), getContext().getSession().getUserId());
                model.showFirstActivity(CreateImpairmentActivity.this);
            }
        });
    }

    /**
     * Opens the impairment type list. onOkResult reads the chosen type from the "impairmentType"
     * extra.
     */
    private DefaultFieldLayout createTypeField() {
        return createField(R.string.Cmn_CellTitle_Type, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreateImpairmentActivity.this, ImpairmentTypesListActivity.class);
                startActivityForResult(intent, SELECT_TYPE_REQUEST_CODE);
            }
        });
    }

    private DefaultFieldLayout createField(int labelResId) {
        return createField(labelResId, null);
    }

    /**
     * Builds one label/value row. The single-argument overload passes a null listener, and
     * onFillUIImpl sets the real one later.
     */
    private DefaultFieldLayout createField(int labelResId, View.OnClickListener listener) {
        DefaultFieldLayout field = FieldFactory.getValueAccentedField(this);
        field.setLabel(LS.fromResId(labelResId));
        field.setLabelAndValueWeights();
        field.setDivider(true);
        field.setOnClickListenerAndArrow(listener);
        return field;
    }

    /**
     * The listeners are replaced on every call because they capture the uiDataHolder passed in.
     * That way each editor opens with the values just displayed.
     */
    @Override
    protected void onFillUIImpl(DataHolder dataHolder, final UIDataHolder uiDataHolder) {
        super.onFillUIImpl(dataHolder, uiDataHolder);

        _communityField.setValue(LS.valueOrNA(uiDataHolder._community));
        _typeField.setValue(LS.valueOrNA(uiDataHolder._type));

        _descriptionField.setValue(LS.valueOrNA(uiDataHolder._description));
        // The description is required and limited to 512 characters. The edited text returns to
        // onOkResult under EDIT_DESCRIPTION_REQUEST_CODE.
        _descriptionField.setOnClickListenerAndArrow(new SafeClickListener() {
            @Override
            protected void handle() {
                EditLongTextActivity.TextConfig config = new EditLongTextActivity.TextConfig.Builder()
                        .setTitle(LS.fromResId(R.string.Impairment_CellTitle_SystemsOffline))
                        .setDefaultHandler()
                        .setRequired(true)
                        .setStartValue(uiDataHolder._description)
                        .setMaxLength(DESCRIPTION_MAX_LENGTH)
                        .build();
                EditLongTextActivity.showEditScreen(CreateImpairmentActivity.this, config, EDIT_DESCRIPTION_REQUEST_CODE);
            }
        });

        _reasonField.setValue(LS.valueOrNA(uiDataHolder._reason));
        // Same setup as the description, but the result returns under EDIT_REASON_REQUEST_CODE.
        _reasonField.setOnClickListenerAndArrow(new SafeClickListener() {
            @Override
            protected void handle() {
                EditLongTextActivity.TextConfig config = new EditLongTextActivity.TextConfig.Builder()
                        .setTitle(LS.fromResId(R.string.Impairment_Title_Reason))
                        .setDefaultHandler()
                        .setRequired(true)
                        .setStartValue(uiDataHolder._reason)
                        .setMaxLength(REASON_MAX_LENGTH)
                        .build();
                EditLongTextActivity.showEditScreen(CreateImpairmentActivity.this, config, EDIT_REASON_REQUEST_CODE);
            }
        });

        // An unset start date (0) is shown and edited as the current time, through
        // getStartDateSafe.
        _startDateTimeField.setValue(DateTools.formatDateTime(uiDataHolder.getStartDateSafe()));
        _startDateTimeField.setOnClickListenerAndArrow(new SafeClickListener() {
            @Override
            protected void handle() {
                EditDateTimeActivity.DateTimeConfig dateTimeConfig =
                        new EditDateTimeActivity.DateTimeConfig.Builder()
                                .setTitle(LS.fromResId(R.string.Impairment_CellTitle_StartDateTime))
                                .setPositiveButtonKind(PositiveButtonKind.OK)
                                .setDefaultHandler()
                                .setRequired(true)
                                .setStartValue(uiDataHolder.getStartDateSafe())
                                .build();
                EditDateTimeActivity.showEditScreen(CreateImpairmentActivity.this, dateTimeConfig, EDIT_START_DATE_REQUEST_CODE);
            }
        });

        // Zero means no duration has been chosen yet, so the not-applicable text is shown instead
        // of a formatted period.
        _durationField.setValue((uiDataHolder._duration == 0) ?
                LS.fromResId(R.string.Cmn_Value_NotApplicable) : DateTools.formatTimePeriodDHM(uiDataHolder._duration));
        _durationField.setOnClickListenerAndArrow(new SafeClickListener() {
            @Override
            protected void handle() {
                fillDataHolder();
                // The dialog starts at the current duration with Integer.MAX_VALUE as its upper
                // bound. Its result goes to OnDurationChangeListener, not to onOkResult.
                showDialog(new PersistentDurationDialog<>(LS.fromResId(R.string.Impairment_CellTitle_ExpectedDuration),
                        new OnDurationChangeListener(), uiDataHolder._duration, Integer.MAX_VALUE, true));
            }
        });
    }

    /**
     * The class is static, so it holds no reference to an activity instance. It gets the current
     * activity as a parameter, writes the duration into a clone of the holder and rebuilds the UI.
     */
    private static class OnDurationChangeListener implements PersistentDurationDialog.OnDurationChangedListener<CreateImpairmentActivity> {
        @Override
        public void onDurationSet(CreateImpairmentActivity activity, int duration) {
            // The change is made on a clone, so the live holder is swapped in one step rather than
            // modified in place.
            UIDataHolder dataHolider = activity.getUiDataHolderClone();
            dataHolider._duration = duration;
            activity.setDataHolderAndRebuildUI(dataHolider);
        }
    }


    /**
     * Adds one warning for each problem: a null community or type, a description or reason that
     * Tools.isEmpty reports as empty, a zero duration, or a start time earlier than now.
     */
    @Override
    protected void fillValidationMessageBuilder(UIDataHolder uiDataHolder, ValidationMessageBuilder builder) {
        super.fillValidationMessageBuilder(uiDataHolder, builder);
        if (uiDataHolder._community == null) {
            builder.addEmptyWarning(R.string.Impairment_CellTitle_WorkZone);
        }
        if (uiDataHolder._type == null) {
            builder.addEmptyWarning(R.string.Cmn_CellTitle_Type);
        }
        if (Tools.isEmpty(uiDataHolder._description)) {
            builder.addEmptyWarning(R.string.Impairment_CellTitle_SystemsOffline);
        }
        if (Tools.isEmpty(uiDataHolder._reason)) {
            builder.addEmptyWarning(R.string.Impairment_Title_Reason);
        }
        if (uiDataHolder._duration == 0) {
            builder.addWarning(R.string.Cmn_Validation_DurationLessThanZero);
        }
        // The check runs against the clock at validation time. A start picked a few minutes ahead
        // therefore fails if the form is saved after that moment has passed.
        if (uiDataHolder.getStartDateSafe() < CurrentTimeProvider.currentLocalTime()) {
            builder.addWarning(R.string.Wo_Validation_StartDateShouldBeInFuture);
        }
    }

    /**
     * Left empty because every edit already reaches the holder through onOkResult or the duration
     * listener. The rows are display only and hold no text that needs copying back.
     */
    @Override
    protected void fillDataHolder(UIDataHolder dataHolder) {
    }

    /**
     * The background job sends an ImpairmentDetailsMessage online for the chosen community and
     * type and returns the impairment it yields. handleResult then copies the form onto that
     * record and passes it to CreateImpairmentAction.
     */
    @Override
    protected void saveImpl(final UIDataHolder uiDataHolder) {
        executeTask(new MibetroAsyncTask<BaseActivity, ImpairmentDetails>(AsyncTaskKind.LOAD) {

            @Override
            protected ImpairmentDetails makeBackgroundJob() throws Exception {
                // Community and type must be non-null here, or the getServerId calls throw inside
                // the background job.
                ImpairmentDetailsMessage message = new ImpairmentDetailsMessage(uiDataHolder._community.getServerId(),
                        uiDataHolder._type.getServerId());
                getContext().getMessageManager().sendMessageOnline(message);
                return message.getImpairment();
            }

            @Override
            protected void handleResult(ImpairmentDetails impairment, BaseActivity activity) {
                impairment.setCommunityId(uiDataHolder._community.getServerId());
                impairment.setTypeId(uiDataHolder._type.getServerId());
                // The type's displayable name is resolved through getString before it is stored on
                // the record.
                impairment.setTypeDisplayableName(CreateImpairmentActivity.this.getString(uiDataHolder._type.getDisplayableName()));
                impairment.setDescription(uiDataHolder._description);
                impairment.setReason(uiDataHolder._reason);
                impairment.setDuration(uiDataHolder._duration);
                // getStartDateSafe makes an untouched start date go out as the current time rather
                // than 0.
                impairment.setStartDate(uiDataHolder.getStartDateSafe());

                CreateImpairmentAction action = new CreateImpairmentAction();
                // The action decides whether to open the notifications screen first. A result from
                // that screen comes back to onOkResult under
                // CONFIRM_IMPAIRMENT_NOTIFICATIONS_REQUEST_CODE.
                action.showNotificationsScreenOrDoAction(activity, impairment);
            }
        });
    }

    @Override
    protected DataSource createDataSource(Intent intent) {
        return new DataSource();
    }

    /**
     * Every result is applied to a single clone of the holder, and the holder is replaced only
     * when a form value changed. The notifications confirmation is forwarded without touching the
     * form.
     */
    @Override
    protected void onOkResult(int requestCode, Intent data) {
        super.onOkResult(requestCode, data);

        boolean isDataHolderUpdated = false;
        UIDataHolder dataHolider = getUiDataHolderClone();
        // REQUEST_CODE_LIST belongs to the shared list model, so the "community" extra is checked
        // as well. A result without that extra is ignored.
        if (requestCode == SimpleOnlineSelectionListModel.REQUEST_CODE_LIST &&
                data.getExtras() != null && data.getExtras().containsKey("community")) {
            dataHolider._community = (BaseOnlineListDataObject) IntentHelper.getParcelableExtra(data, "community");
            isDataHolderUpdated = true;
        }
        if (requestCode == SELECT_TYPE_REQUEST_CODE) {
            dataHolider._type = (BaseOnlineListDataObject) IntentHelper.getParcelableExtra(data, "impairmentType");
            isDataHolderUpdated = true;
        }
        if (requestCode == EDIT_DESCRIPTION_REQUEST_CODE) {
            dataHolider._description = EditLongTextActivity.getEditTextResult(data);
            isDataHolderUpdated = true;
        }
        if (requestCode == EDIT_REASON_REQUEST_CODE) {
            dataHolider._reason = EditLongTextActivity.getEditTextResult(data);
            isDataHolderUpdated = true;
        }
        if (requestCode == AbstractImpairmentAction.CONFIRM_IMPAIRMENT_NOTIFICATIONS_REQUEST_CODE) {
            BaseImpairmentNotificationsActivity.handleImpairmentNotificationsResult(this, data);
        }
        if (requestCode == EDIT_START_DATE_REQUEST_CODE) {
            dataHolider._startDate = EditDateTimeActivity.getEditDateTimeResult(data);
            isDataHolderUpdated = true;
        }

        if (isDataHolderUpdated) {
            setDataHolder(dataHolider);
        }
    }

    /**
     * Form state. The ParcelReader constructor and writeToParcel must keep the same field order,
     * after the base class's own data.
     */
    public static class UIDataHolder extends BaseDataHolder {
        public BaseOnlineListDataObject _community;
        public BaseOnlineListDataObject _type;
        public String _description;
        public String _reason;
        /**
         * 0 means the start date has not been set.
         */
        public long _startDate;
        /**
         * Duration in minutes, matching the 60000 ms factor the extend screen applies to the
         * impairment duration. 0 means none has been chosen.
         */
        public int _duration;

        public UIDataHolder() {
        }

        public UIDataHolder(ParcelReader reader) {
            super(reader);
            _community = (BaseOnlineListDataObject) reader.readMibetroParcelable();
            _type = (BaseOnlineListDataObject) reader.readMibetroParcelable();
            _description = reader.readString();
            _reason = reader.readString();
            _startDate = reader.readLong();
            _duration = reader.readInt();
        }

        @Override
        public void writeToParcel(ParcelWriter writer) {
            super.writeToParcel(writer);
            writer.writeMibetroParcelable(_community);
            writer.writeMibetroParcelable(_type);
            writer.writeString(_description);
            writer.writeString(_reason);
            writer.writeLong(_startDate);
            writer.writeInt(_duration);
        }

        /**
         * Example: with _startDate 0 it returns the current local time, so the display, the
         * editor's start value and the saved record all use now.
         */
        public long getStartDateSafe() {
            return _startDate != 0L ? _startDate : CurrentTimeProvider.currentLocalTime();
        }
    }
    /**
     * Holds no loaded data. createDataHolder returns a blank form: null community, type and texts,
     * and zero start and duration.
     */
    public static class DataHolder extends AbstractDataHolder implements IEditDataHolder<UIDataHolder> {
        protected DataHolder() {
        }

        protected DataHolder(DataHolder oldDataHolder) {
            super(oldDataHolder);
        }

        @Override
        public UIDataHolder createDataHolder(MibetroContext ctx, Intent intent) {
            return new UIDataHolder();
        }
    }

    /**
     * There is nothing to load, so the source only supplies an empty DataHolder.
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
