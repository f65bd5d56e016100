/*
 * Collects a reason and a comment for one work order action and then hands them to an
 * ActionManager to run. The action, the manager and the work order id are read from the launching
 * intent in init. The reason is picked from the static action reasons for the action's request
 * type, in a dialog. The dialog's listener stores the chosen id in a clone of the UI holder and
 * rebuilds the UI. Validation requires a reason for every action except REOPEN, and for REOPEN the
 * reason field is hidden. The data source loads nothing: it just wraps an empty holder.
 */
package com.mibetro.corrigonet.ui.wo.actions;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.storage.StorageId;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.controls.EditText;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.AbstractDataSource;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.datasources.PersistIsLoadedState;
import com.mibetro.common.ui.dialogs.PersistentPickListDialog;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.action.Action;
import com.mibetro.corrigonet.staticdata.ActionReason;
import com.mibetro.corrigonet.ui.wo.WorkOrderActivity;
import com.mibetro.corrigonet.ui.wo.actions.actions.ActionManager;
import com.mibetro.corrigonet.wo.WorkOrder;

import java.util.List;

public class ActionReasonsActivity extends ActivityWithDataHolder<
        ActionReasonsActivity.UIDataHolder,
        ActionReasonsActivity.DataHolder,
        ActionReasonsActivity.DataSource> implements WorkOrderActivity {

    private DefaultFieldLayout _reasonField;
    private EditText _commentField;

    /**
     * Restored from the intent as a parcelable. The unchecked cast assumes it was created with
     * this activity type.
     */
    private ActionManager<ActionReasonsActivity> _actionManager;
    private Action _action;
    private StorageId _woId;

    @Override
    protected void init(Intent intent) {
        super.init(intent);
        _woId = IntentHelper.getWoId(intent);
        // Read through getIntent() instead of the intent parameter; the action is passed as a
        // Serializable extra under the key "action".
        _action = (Action) getIntent().getSerializableExtra("action");
        _actionManager = (ActionManager<ActionReasonsActivity>) IntentHelper.getParcelableExtra(intent, "actionManager");
    }

    private boolean isReasonRequired(){
        // REOPEN is the only action that may be saved with no reason chosen.
        return _action != Action.REOPEN;
    }

    @Override
    protected StaticTitleProvider getTitleProvider() {
        // Depends on init having set _action first.
        return StaticTitleProvider.fromLS(_action.getLabel());
    }

    @Override
    protected void createUI() {
        setContentView(R.layout.actions_reasons);

        this._commentField = (EditText) findViewById(R.id.action_reason_text);
        this._reasonField = (DefaultFieldLayout) findViewById(R.id.action_reason);

        Button saveBtn = (Button) findViewById(R.id.action_reason_btn);
        saveBtn.setOnClickListener(getSubmitClickListener());
    }

    @Override
    protected void onFillUIImpl(final DataHolder dataHolder, final UIDataHolder uiDataHolder) {
        super.onFillUIImpl(dataHolder, uiDataHolder);
        _commentField.setText(uiDataHolder.comment);

        // A reason id of 0 shows N/A. Any other id is looked up in the static data; an unknown id
        // gives a placeholder name instead of failing.
        _reasonField.setValue(uiDataHolder.isActionReasonEmpty() ? LS.N_A : getContext().getStaticData().getActionReasonOrUnknown(uiDataHolder.reasonId).getDisplayableName());

        _reasonField.setOnClickListenerAndArrow(new SafeClickListener() {
            @Override
            protected void handle() {
                // The typed comment is saved to the UI holder first. Otherwise it would be lost
                // when the pick listener rebuilds the UI from a clone of that holder.
                fillDataHolder();
                // Only reasons for this action's request type are offered.
                final List<ActionReason> actionReasons = getContext().getStaticData().getActionReasons(_action.getRequestType());
                showDialog(PersistentPickListDialog.createDialog(R.string.Wo_DlgTitle_ChooseActionReason, actionReasons, new OnChooseActionReasonListener()));
            }
        });

        _reasonField.setVisibility(isReasonRequired()?View.VISIBLE:View.GONE);
    }

    public static class OnChooseActionReasonListener implements PersistentPickListDialog.OnItemClickListener<ActionReasonsActivity, ActionReason> {
        /**
         * Receives the activity as a parameter, so the static listener holds no reference to a
         * particular activity instance.
         */
        public void onClick(ActionReasonsActivity activity, ActionReason item) {
            // The current holder is cloned, changed and then set back, and setting it rebuilds the
            // UI with the new reason.
            final UIDataHolder uiDataHolder = activity.getUiDataHolderClone();
            uiDataHolder.reasonId = item.getServerId();
            activity.setDataHolderAndRebuildUI(uiDataHolder);
        }
    }

    @Override
    protected void fillDataHolder(UIDataHolder dataHolder) {
        dataHolder.comment = _commentField.getStringValue();
    }

    @Override
    protected void fillValidationMessageBuilder(UIDataHolder dataHolder, ValidationMessageBuilder messageBuilder) {
        super.fillValidationMessageBuilder(dataHolder, messageBuilder);
        // With a reason required and reasonId still 0, an empty-field warning is added for the
        // Reason label.
        if (isReasonRequired()&&dataHolder.isActionReasonEmpty()){
            messageBuilder.addEmptyWarning(R.string.Wo_Title_Reason);
        }
    }

    @Override
    protected void saveImpl(final UIDataHolder dataHolder) {
        // When no reason is required the id may still be 0, and it is passed on unchanged.
        _actionManager.runActionWithReason(this, _action, dataHolder.reasonId, dataHolder.comment);
    }

    public static class UIDataHolder extends BaseDataHolder {
        /**
         * 0 means no reason chosen; the chosen value is a reason's server id.
         */
        public int reasonId;
        public String comment;

        public UIDataHolder() {
        }

        public UIDataHolder(ParcelReader in) {
            super(in);
            reasonId = in.readInt();
            comment = in.readString();
        }

        public boolean isActionReasonEmpty() {
            return reasonId == 0;
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            super.writeToParcel(dest);
            // The write order must match the ParcelReader constructor: the base state, then
            // reasonId, then comment.
            dest.writeInt(reasonId);
            dest.writeString(comment);
        }
    }

    public static class DataHolder extends AbstractDataHolder implements IEditDataHolder< UIDataHolder> {
        public DataHolder() {
        }

        public DataHolder(DataHolder dataHolder) {
            super(dataHolder);
        }

        public UIDataHolder createDataHolder(MibetroContext context, Intent intent) {
            // A new form always starts with no reason and a null comment.
            return new UIDataHolder();
        }
    }

    public WorkOrder getWorkOrder() {
        // Looked up again on every call by the storage id from the intent.
        return getContext().getWorkOrderManager().getAnyWoByStorageId(_woId);
    }

    public static class DataSource extends AbstractDataSource<DataHolder> {
        protected DataSource() {
            // After a restore, the loaded state is not kept, so the data is loaded again.
            super(PersistIsLoadedState.ReLoadAfterRestore);
        }

        protected DataSource(ParcelReader in) {
            super(in);
        }

        protected DataHolder createEmptyDataHolder() {
            return new DataHolder();
        }

        protected DataHolder loadDataImpl(DataHolder oldDataHolder, boolean forceRefresh, DataSourceLoadingContext loadingContext) throws Exception {
            // There is no outside data to fetch; the result is a copy built from the old holder.
            return createDataHolder(oldDataHolder);
        }
    }

    @Override
    protected DataSource createDataSource(Intent intent) {
        // The intent is not used, because everything this screen needs is read in init.
        return new DataSource();
    }

}
