/*
 * Screen for adding or editing one labor cost line on a work order. The cost id extra picks the
 * mode. Without it, AddDataSource loads the default labor code and AddDataHolder builds a new cost
 * for the session user. With it, EditDataSource loads the stored cost through WOChildDataSource.
 * Either holder yields a WOLaborCostDataHolder that backs the start date, labor code and duration
 * fields. Each picker writes into a clone of that holder and sets it back, and save or delete
 * writes the cost through the work order manager and sends a WOLaborCostMessage before finishing
 * with OK.
 */
package com.mibetro.corrigonet.ui.wo.costs;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.mibetro.common.CurrentTimeProvider;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.storage.StorageId;
import com.mibetro.common.ui.activities.edit.EditDateTimeActivity;
import com.mibetro.common.ui.activities.edit.PositiveButtonKind;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.SimpleActivityAction;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.AbstractDataSource;
import com.mibetro.common.ui.datasources.DataSource;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.datasources.PersistIsLoadedState;
import com.mibetro.common.ui.dialogs.OkCancelDialog;
import com.mibetro.common.ui.dialogs.PersistentDurationDialog;
import com.mibetro.common.ui.dialogs.PersistentPickListDialog;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.data.Operation;
import com.mibetro.corrigonet.jcservice.Session;
import com.mibetro.corrigonet.staticdata.LaborCode;
import com.mibetro.corrigonet.ui.RequestCodes;
import com.mibetro.corrigonet.ui.wo.WOChildDataSource;
import com.mibetro.corrigonet.wo.CostCategory;
import com.mibetro.corrigonet.wo.WOLaborCost;
import com.mibetro.corrigonet.wo.WOLaborCostMessage;
import com.mibetro.corrigonet.wo.WorkOrder;

import java.util.List;

public class WOLaborCostActivity extends ActivityWithDataHolder<WOLaborCostDataHolder, WOLaborCostActivity.DataHolder,
        DataSource<? extends WOLaborCostActivity.DataHolder>> {
    /**
     * Upper limit passed to PersistentDurationDialog when the duration field is tapped.
     */
    public static final int LABOR_COST_MAX_DURATION_MINUTES = 9999999;
    /**
     * Intent extra key for the cost's StorageId; when the extra is absent the screen adds a new
     * cost.
     */
    private static final String COST_ID = "costId";
    protected static final int EDIT_START_DATE_REQUEST_CODE = RequestCodes.EDIT_START_DATE_REQUEST_CODE;
    /**
     * Work order id taken from the intent; in add mode it locates the work order the new cost is
     * attached to.
     */
    private StorageId _woId;
    /**
     * Null selects the add scenario; otherwise it is the id of the cost being edited or deleted.
     */
    private StorageId _costId;
    /**
     * Assigned only in onDelete, from a fresh lookup by _costId.
     */
    private WOLaborCost _cost;
    private DefaultFieldLayout _durationField;


    DefaultFieldLayout _laborCodeField;
    DefaultFieldLayout _startDateTimeField;

    @Override
    protected void init(Intent intent) {
        super.init(intent);
        _woId = IntentHelper.getWoId(intent);
        // getSerializableExtra returns null when the extra is missing, which is what makes
        // isAddScenario true.
        _costId = (StorageId)intent.getSerializableExtra(COST_ID);
    }

    protected final boolean isAddScenario() {
        return _costId == null;
    }

    @Override
    protected DataSource<? extends DataHolder> createDataSource(Intent intent) {
        // The mode decides the whole loading path: the data source chosen here determines which
        // DataHolder implementation later supplies the cost on save.
        return isAddScenario()
                ? new WOLaborCostActivity.AddDataSource()
                : new WOLaborCostActivity.EditDataSource(_costId);
    }

    @Override
    protected StaticTitleProvider getTitleProvider() {
        return StaticTitleProvider.fromResId(isAddScenario()
                        ? R.string.WoCosts_ScrTitle_AddCost_1
                        : R.string.WoCosts_ScrTitle_EditCost_1,
                CostCategory.LABOR.getSingularName()
        );
    }

    @Override
    protected void createUI() {
        setContentView(R.layout.wo_labor_cost);

        _startDateTimeField = (DefaultFieldLayout)findViewById(R.id.wo_labor_cost_start_date);
        _laborCodeField = (DefaultFieldLayout)findViewById(R.id.wo_labor_cost_labor_code);
        _durationField = (DefaultFieldLayout)findViewById(R.id.wo_labor_cost_duration);

        final Button saveBtn = (Button)findViewById(R.id.wo_labor_cost_save_btn);
        saveBtn.setOnClickListener(getSubmitClickListener());

        // The delete button is first hidden with no listener, and only edit mode turns it on,
        // since in add mode nothing is stored yet.
        final Button deleteBtn = (Button)findViewById(R.id.wo_labor_cost_delete_btn);
        deleteBtn.setVisibility(View.GONE);
        deleteBtn.setOnClickListener(null);
        if (!isAddScenario()) {
            deleteBtn.setVisibility(View.VISIBLE);
            deleteBtn.setOnClickListener(new SafeClickListener() {
                @Override
                public void handle() {
                    // Deletion waits for confirmation; the OK action is a DeleteCostAction, which
                    // has a ParcelReader constructor so it can be rebuilt from a parcel, and it
                    // calls onDelete on the activity it receives.
                    showDialog(new OkCancelDialog(
                            LS.fromResId(R.string.Alert_DlgMsg_ConfirmDelete_1,
                                    CostCategory.LABOR.getSingularName()),
                            new WOLaborCostActivity.DeleteCostAction()));
                }
            });
        }

    }

    /**
     * Re-reads the cost by id, sets its deleted flag and saves it, so the row is marked rather
     * than removed; a DELETE message then tells listeners before the screen closes with OK.
     */
    private void onDelete() {
        _cost = getContext().getWorkOrderManager().getExistingWOChildByStorageId(_costId, WOLaborCost.class);
        _cost.setDeleted(true);
        getContext().getWorkOrderManager().saveWOChildToDB(_cost, WOLaborCost.class);
        getContext().getMessageManager().sendMessage(new WOLaborCostMessage(Operation.DELETE, _cost));
        finishWithOK();
    }

    @Override
    protected void onFillUIImpl(final DataHolder dataHolder, final WOLaborCostDataHolder uiDataHolder) {
        super.onFillUIImpl(dataHolder, uiDataHolder);

        // Start date comes from the UI holder, so after onOkResult replaces the holder this line
        // shows the new value.
        _startDateTimeField.setValue(getString(DateTools.formatDateTime(uiDataHolder.getStartDate())));
        _startDateTimeField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The date screen starts at the current value and is required; its result comes
                // back through onOkResult under EDIT_START_DATE_REQUEST_CODE.
                final EditDateTimeActivity.DateTimeConfig dateTimeConfig = new EditDateTimeActivity.DateTimeConfig.Builder()
                        .setTitle(LS.fromResId(R.string.Impairment_CellTitle_StartDateTime))
                        .setPositiveButtonKind(PositiveButtonKind.OK)
                        .setDefaultHandler()
                        .setRequired(true)
                        .setStartValue(uiDataHolder.getStartDate())
                        .build();

                EditDateTimeActivity.showEditScreen(WOLaborCostActivity.this,
                        dateTimeConfig,
                        EDIT_START_DATE_REQUEST_CODE);

            }
        });

        // Resolves the stored labor code id to a displayable name through getLaborCodeOrUnknown.
        _laborCodeField.setValue(getContext()
                .getStaticData().getLaborCodeOrUnknown(uiDataHolder.getLaborCodeId())
                .getDisplayableName());
        _laborCodeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fillDataHolder();
                final List<LaborCode> laborCodes =
                        getContext().getStaticData()
                                .getLaborCodesWithUnknown(uiDataHolder.getLaborCodeId(), true);

                // The chosen LaborCode is handled by OnChooseLaborCodeListener, which stores only
                // its server id.
                showDialog(PersistentPickListDialog.createDialog(
                        R.string.WoCosts_DlgTitle_ChooseLaborCode,
                        laborCodes,
                        new OnChooseLaborCodeListener()));
            }
        });

        // Recorded time is shown formatted as hours and minutes.
        _durationField.setValue(DateTools.formatTimePeriodHM(uiDataHolder.getRecordedTime()));
        _durationField.setOnClickListenerAndArrow(new SafeClickListener() {
            @Override
            protected void handle() {
                fillDataHolder();
                // The dialog opens on the current recorded time with
                // LABOR_COST_MAX_DURATION_MINUTES as its limit; the picked value arrives in
                // OnDurationChangeListener.
                showDialog(new PersistentDurationDialog(LS.fromResId(R.string.Cmn_Title_Duration),
                        new OnDurationChangeListener(),
                        uiDataHolder.getRecordedTime(),
                        LABOR_COST_MAX_DURATION_MINUTES,
                        false));
            }
        });
    }

    /**
     * Nothing to copy from the views: each field changes only through a dialog or the date screen,
     * and those write straight into a clone of the UI holder.
     */
    @Override
    protected void fillDataHolder(WOLaborCostDataHolder dataHolder) {
    }

    @Override
    protected void saveImpl(WOLaborCostDataHolder uiDataHolder) {
        // The message operation follows the mode: INSERT when adding, UPDATE when editing.
        final Operation operation = isAddScenario()? Operation.INSERT : Operation.UPDATE;
        // In add mode getCostForUpdate constructs a new WOLaborCost on every call; in edit mode it
        // returns the loaded child cost.
        final WOLaborCost cost = getDataHolder().getCostForUpdate(getContext(), _woId);

        // Add mode always gets a constructed cost, so a null can only occur when editing; then a
        // warning is shown and the screen stays open without saving.
        if (!isAddScenario() && cost == null) {
            warning(R.string.TimeCard_DlgMsg_CantFindCorrespondingCost);
        }
        else {
            // Only these three values are copied from the UI holder; the employee, work order and
            // flags set in AddDataHolder stay as built.
            cost.setRecordedTime(uiDataHolder.getRecordedTime());
            cost.setLaborCodeId(uiDataHolder.getLaborCodeId());
            cost.setStartDateInWoTimeZone(uiDataHolder.getStartDate());

            // Saved before the message is sent, so listeners receiving the INSERT or UPDATE see
            // the stored state.
            getContext().getWorkOrderManager().saveWOChildToDB(cost, WOLaborCost.class);

            getContext().getMessageManager().sendMessage(new WOLaborCostMessage(operation, cost));
            finishWithOK();
        }

    }

    @Override
    protected void onOkResult(int requestCode, Intent data) {
        super.onOkResult(requestCode, data);
        // Only the start date result is handled here; the clone is changed and set back, leaving
        // the current holder untouched until then.
        if (requestCode == EDIT_START_DATE_REQUEST_CODE) {
            WOLaborCostDataHolder dataHolderClone = getUiDataHolderClone();
            dataHolderClone.setStartDate(EditDateTimeActivity.getEditDateTimeResult(data));
            setDataHolder(dataHolderClone);
        }

    }

    /**
     * Loaded data for either mode: it produces the UI holder and, on save, the cost object to
     * update.
     */
    public interface DataHolder extends IEditDataHolder<WOLaborCostDataHolder> {
        WOLaborCost getCostForUpdate(MibetroContext context, StorageId woStorageId);
    }


    /**
     * Edit-mode holder wrapping the data holder of the loaded child cost.
     */
    public static class EditDataHolder extends AbstractDataHolder implements DataHolder {
        private WOChildDataSource.DataHolder<WOLaborCost> _childDataHolder;

        protected EditDataHolder(WOChildDataSource.DataHolder<WOLaborCost> childDataHolder) {
            _childDataHolder = childDataHolder;
        }

        protected EditDataHolder(EditDataHolder dataHolder) {
            super(dataHolder);
        }

        /**
         * The arguments are unused here; the cost already loaded by WOChildDataSource is returned.
         */
        public WOLaborCost getCostForUpdate(MibetroContext context, StorageId woStorageId) {
            return _childDataHolder.getChild();
        }

        public void setChildDataHolder(WOChildDataSource.DataHolder<WOLaborCost> childDataHolder) {
            _childDataHolder = childDataHolder;
        }

        /**
         * Seeds the editable values from the stored cost.
         */
        public WOLaborCostDataHolder createDataHolder(MibetroContext context, Intent intent) {
            WOLaborCostDataHolder uiDataHolder = new WOLaborCostDataHolder();
            uiDataHolder.updateFromCost(_childDataHolder.getChild());
            return uiDataHolder;
        }
    }

    /**
     * Add-mode holder carrying the default labor code used to seed a new cost.
     */
    public static class AddDataHolder extends AbstractDataHolder implements DataHolder {
        private LaborCode _defaultLaborCode;

        protected AddDataHolder(LaborCode defaultLaborCode) {
            _defaultLaborCode = defaultLaborCode;
        }

        protected AddDataHolder(AddDataHolder dataHolder) {
            super(dataHolder);
        }

        /**
         * Builds an unsaved cost. It is attached to the work order found by storage id, assigned
         * to the session user, marked as created on device and as stopped.
         */
        public WOLaborCost getCostForUpdate(MibetroContext context, StorageId woStorageId) {
            Session session = context.getSession();
            WorkOrder workOrder = context.getWorkOrderManager().getAnyWoByStorageId(woStorageId);
            WOLaborCost cost = new WOLaborCost();
            cost.setWorkOrder(workOrder);
            cost.setEmployeeId(session.getUserId());
            cost.setEmployeeName(session.getUserDisplayName());
            cost.setCreatedOnDevice(true);
            cost.setStopped(true);
            return cost;
        }

        /**
         * Start date is now and the labor code is the default code's server id; recorded time
         * stays 0, the int default.
         */
        public WOLaborCostDataHolder createDataHolder(MibetroContext context, Intent intent) {
            final WOLaborCostDataHolder uiDataHolder = new WOLaborCostDataHolder();
            uiDataHolder.setStartDate(CurrentTimeProvider.currentLocalTime());
            uiDataHolder.setLaborCodeId(_defaultLaborCode.getServerId());
            return uiDataHolder;
        }
    }

    public static class EditDataSource extends AbstractDataSource<EditDataHolder> {
        private WOChildDataSource<WOLaborCost> _woChildDataSource;

        protected EditDataSource(StorageId costId) {
            super(PersistIsLoadedState.ReLoadAfterRestore);
            _woChildDataSource = new WOChildDataSource<WOLaborCost>(costId, WOLaborCost.class);
        }

        /**
         * Reads the base state, then the child source, in the same order writeToParcel writes
         * them.
         */
        protected EditDataSource(ParcelReader in) {
            super(in);
            _woChildDataSource = (WOChildDataSource<WOLaborCost>)in.readMibetroParcelable();
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            super.writeToParcel(dest);
            dest.writeMibetroParcelable(_woChildDataSource);
        }

        @Override
        protected EditDataHolder loadDataImpl(EditDataHolder oldDataHolder, boolean forceRefresh, DataSourceLoadingContext loadingContext) throws Exception {
            // The child source is loaded first so its holder holds the loaded cost before it is
            // attached below.
            loadingContext.loadDataSource(_woChildDataSource, forceRefresh);
            EditDataHolder newDataHolder = createDataHolder(oldDataHolder);
            // The holder from createDataHolder receives the freshly loaded child holder, replacing
            // any reference carried over from the old holder.
            newDataHolder.setChildDataHolder(_woChildDataSource.getDataHolder());
            return newDataHolder;
        }

        @Override
        protected EditDataHolder createEmptyDataHolder() {
            return new EditDataHolder(_woChildDataSource.getDataHolder());
        }
    }

    public static class AddDataSource extends AbstractDataSource<AddDataHolder> {

        /**
         * Not written to a parcel; it is filled on each load and read by createEmptyDataHolder.
         */
        private LaborCode _defaultLaborCode;

        protected AddDataSource() {
            super(PersistIsLoadedState.ReLoadAfterRestore);
        }

        protected AddDataSource(ParcelReader in) {
            super(in);
        }

        @Override
        protected AddDataHolder loadDataImpl(AddDataHolder oldDataHolder, boolean forceRefresh, DataSourceLoadingContext loadingContext) throws Exception {
            // Looked up on every load and kept in the field so createEmptyDataHolder can pass it
            // to AddDataHolder.
            _defaultLaborCode = loadingContext.getStaticData().getDefaultLaborCode();
            return createDataHolder(oldDataHolder);
        }

        @Override
        protected AddDataHolder createEmptyDataHolder() {
            return new AddDataHolder(_defaultLaborCode);
        }
    }

    /**
     * Static, so it holds no activity reference; the activity is passed in, a clone of its UI
     * holder gets the new duration, and the UI is rebuilt from it.
     */
    private static class OnDurationChangeListener implements PersistentDurationDialog.OnDurationChangedListener<WOLaborCostActivity> {
        @Override
        public void onDurationSet(WOLaborCostActivity activity, int duration) {
            WOLaborCostDataHolder dataHolderClone = activity.getUiDataHolderClone();
            dataHolderClone.setRecordedTime(duration);
            activity.setDataHolderAndRebuildUI(dataHolderClone);
        }
    }

    /**
     * Same clone, set and rebuild pattern as the duration listener, storing the picked code's
     * server id.
     */
    public static class OnChooseLaborCodeListener implements PersistentPickListDialog.OnItemClickListener<WOLaborCostActivity, LaborCode> {
        @Override
        public void onClick(WOLaborCostActivity activity, LaborCode item) {
            WOLaborCostDataHolder dataHolderClone = activity.getUiDataHolderClone();
            dataHolderClone.setLaborCodeId(item.getServerId());
            activity.setDataHolderAndRebuildUI(dataHolderClone);
        }
    }
    /**
     * Confirmed-delete action run by the OkCancelDialog; it only forwards to onDelete.
     */
    static class DeleteCostAction extends SimpleActivityAction<WOLaborCostActivity> {
        DeleteCostAction() {
        }

        DeleteCostAction(ParcelReader in) {
            super(in);
        }

        @Override
        public void onAction(WOLaborCostActivity activity) {
            activity.onDelete();
        }
    }
}
