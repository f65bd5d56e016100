/*
 * Lists employees so a work order can be handed to one of them, or made unassigned. The nested
 * data source fetches the list online, filtered by team and, when workflow settings require it, by
 * specialty. Before any team is chosen it filters by the work order, and the first response fills
 * in the team and specialty selections. Tapping a tech either assigns straight away or first runs
 * an online vacation check, and a returned end date raises a confirmation dialog. Assignment runs
 * as a save task that passes the current team id, then finishes with a back-navigation result
 * targeting WODetailsActivity.
 */
package com.mibetro.corrigonet.ui.wo.assignment;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import com.mibetro.common.Tools;
import com.mibetro.common.core.BaseContext;
import com.mibetro.common.filters.MessageFilter;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.storage.StorageId;
import com.mibetro.common.ui.activities.lists.BaseFilteredListActivity;
import com.mibetro.common.ui.asynctask.AsyncTaskKind;
import com.mibetro.common.ui.asynctask.MibetroAsyncTask;
import com.mibetro.common.ui.asynctask.SimpleAsyncTask;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.filters.DataFilterImpl;
import com.mibetro.common.ui.datasources.filters.filters.DataFilterByParentId;
import com.mibetro.common.ui.datasources.filters.filters.DataFilterByStaticData;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGenerator;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataSourceWithSimpleDataHolder;
import com.mibetro.common.ui.datasources.list.DataFiltersContainer;
import com.mibetro.common.ui.datasources.list.SimpleOnlineListDataHolder;
import com.mibetro.common.ui.delegatedactions.SimpleBackTargetNavigation;
import com.mibetro.common.ui.dialogs.DialogButton;
import com.mibetro.common.ui.dialogs.PersistentAlertDialog;
import com.mibetro.common.utils.IdAndName;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.filters.KnownFiltersFactory;
import com.mibetro.corrigonet.staticdata.Specialty;
import com.mibetro.corrigonet.ui.filters.OnlineFiltersFactory;
import com.mibetro.corrigonet.ui.wo.WODetailsActivity;
import com.mibetro.corrigonet.wo.OnlineEmployeeListMessage;
import com.mibetro.corrigonet.wo.Tech;
import com.mibetro.corrigonet.wo.VacationCheckMessage;
import com.mibetro.corrigonet.wo.WorkOrder;
import com.mibetro.corrigonet.wo.WorkOrderManager;

import java.util.ArrayList;
import java.util.List;

public class WOAssignTechsActivity extends BaseFilteredListActivity<Tech, WOAssignTechsActivity.EmployeesListDataSource, SimpleOnlineListDataHolder<Tech>> {
    /**
     * Read from the "showTabs" intent extra, which defaults to true when the extra is absent.
     */
    private boolean _hasTabs;
    private DefaultFieldLayout _unassigned;

    /**
     * Identifies the work order being reassigned. It feeds the tabs, the data source, the vacation
     * check and the final assignment.
     */
    private StorageId _woStorageId;

    public WOAssignTechsActivity() {
        super(R.layout.wo_assign_list);
    }

    @Override
    protected void init(Intent intent) {
        super.init(intent);
        _hasTabs = intent.getBooleanExtra("showTabs", true);
        _woStorageId = IntentHelper.getWoId(intent);
    }

    @Override
    protected void createUI() {
        super.createUI();

        // Tabs are built only when the caller asked for them, with the techs tab marked as
        // current.
        if (_hasTabs)
            WOAssignHelper.initTabs(this, _woStorageId, WOAssignHelper.WOAssignmentTab.TECHS);

        // Row that assigns nobody. Its visibility and click handling are set in onFillUI, not
        // here.
        _unassigned = (DefaultFieldLayout) findViewById(R.id.unassigned);

    }

    protected StaticTitleProvider getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.Wo_ScrTitle_ReassignToTech);
    }

    @Override
    protected EmployeesListDataSource createDataSource(final Intent intent) {
        // The specialty-filter requirement is read from workflow settings once, at data source
        // creation. The data source then keeps and parcels it.
        return new EmployeesListDataSource(_woStorageId, getContext().getStaticData().getWorkflowSettings().isSpecialtyFilterRequired());
    }

    @Override
    protected void onFillUI(final SimpleOnlineListDataHolder<Tech> dataHolder) {
        super.onFillUI(dataHolder);
        WorkOrder workOrder = getContext().getWorkOrderManager().getAnyWoByStorageId(_woStorageId);
        // Recomputed on every fill, so the row follows the work order's current state.
        _unassigned.setVisibility(workOrder.canMakeUnassigned(getContext()) ? View.VISIBLE : View.GONE);
        _unassigned.applyLabelOnlyStyle();
        _unassigned.setOnClickListenerAndArrow(new SafeClickListener() {
            @Override
            protected void handle() {
                // Builds a placeholder tech carrying the localized "unassigned" label and sends it
                // through the normal assign path.
                assign(Tech.createUnassignedTech(getString(R.string.Wo_CellValue_Unassigned)));
            }
        });
    }

    @Override
    protected void onClick(final Tech record) {
        // Techs that support vacation need a server round trip before assignment. Others are
        // assigned at once.
        if (record.supportsVacation()) {
            assignWithVacationCheck(record);
        } else {
            assign(record);
        }
    }

    private void assignWithVacationCheck(final Tech record) {
        executeTask(new MibetroAsyncTask<WOAssignTechsActivity, String>(AsyncTaskKind.SAVE) {
            protected String makeBackgroundJob() throws Exception {
                WorkOrderManager woManager = getContext().getWorkOrderManager();
                WorkOrder wo = woManager.getAnyWoByStorageId(_woStorageId);
                // The check is keyed by the server ids of the work order and the tech, not by
                // local storage ids.
                VacationCheckMessage msg = new VacationCheckMessage(wo.getServerId(), record.getServerId());
                getContext().getMessageManager().sendMessageOnline(msg);
                // Runs on the background thread. The returned end date string decides the outcome
                // in handleResult.
                return msg.getVacationEndDateString();
            }

            protected void handleResult(final String vacationEndDateString, final WOAssignTechsActivity activity) {
                // A null or empty date means the tech is not on vacation, so assignment goes ahead
                // with no prompt.
                if (!Tools.isEmpty(vacationEndDateString))
                    activity.showDialog(new VacationDialog(record, vacationEndDateString));
                else
                    activity.assign(record);
            }
        });
    }

    /**
     * Confirmation shown when the chosen tech is on vacation. As a persistent dialog it writes the
     * tech into its parcel, so "Yes" can still assign it after the dialog is rebuilt.
     */
    static class VacationDialog extends PersistentAlertDialog<WOAssignTechsActivity> {
        private Tech _tech;

        /**
         * Reads the tech after the base fields, in the same order writeToParcel writes them.
         */
        public VacationDialog(ParcelReader in) {
            super(in);
            _tech = (Tech) in.readMibetroParcelable();
        }

        VacationDialog(final Tech tech, final String vacationEndDateString) {
            // The vacation end date is filled into the localized message text.
            super(R.string.Wo_DlgTitle_Vacation, LS.fromResId(R.string.Wo_DlgMsg_AssigneeOnVacation_1, vacationEndDateString));
            _tech = tech;
        }

        protected void createDialogButtons(final List<DialogButton<? super WOAssignTechsActivity>> dialogButtons) {
            dialogButtons.add(new DialogButton<WOAssignTechsActivity>(R.string.Cmn_Value_Yes, new DialogButton.OnDialogButtonClickListener<WOAssignTechsActivity>() {
                public void onClick(WOAssignTechsActivity activity) {
                    activity.assign(_tech);
                }
            }));
            // "No" only dismisses, which leaves the work order unchanged.
            dialogButtons.add(DialogButton.DISMISS_NO);
        }

        public void writeToParcel(ParcelWriter dest) {
            super.writeToParcel(dest);
            dest.writeMibetroParcelable(_tech);
        }
    }

    private void assign(final Tech record) {
        executeTask(new SimpleAsyncTask(AsyncTaskKind.SAVE) {
            protected void makeBackgroundJobImpl() throws Exception {
                // The team id comes from the data source's team filter selection, so it reflects
                // whatever team the list shows at tap time.
                getContext().getWorkOrderManager().assignWO(_woStorageId, record, getDataSource().getTeamId());
            }

            protected void handleResult(BaseActivity activity) {
                // After a successful save, the activity finishes with a navigation result
                // targeting the work order details screen.
                activity.finishWithResultAction(new SimpleBackTargetNavigation(WODetailsActivity.class));
            }
        });
    }

    @Override
    public void fillItemView(final View reusableView, final Tech listItem) {
        final DefaultFieldLayout layout = (DefaultFieldLayout) reusableView;
        layout.setLabelAndSmallValueWeights();
        layout.setLabel(listItem.getDisplayableName());
        layout.setGravity(Gravity.RIGHT);
        // The count appears only for assigned techs; others get a blank value column.
        layout.setValue(listItem.isAssigned() ? String.valueOf(listItem.getCount()) : "");
        layout.setArrow(true);
    }

    /**
     * Online employee list whose request filters depend on UI filter state. The first server
     * response also seeds those filters.
     */
    static class EmployeesListDataSource extends BaseOnlineListDataSourceWithSimpleDataHolder<Tech, OnlineEmployeeListMessage> {
        private DataFilterByStaticData<Specialty, OnlineFilterGenerator> _specialtyUIFilter;
        private DataFilterByParentId<?, OnlineFilterGenerator> _teamUIFilter;
        private final StorageId _woStorageId;
        private final boolean _isSpecialtyFilterRequired;

        /**
         * Restores the two extra fields in the same order writeToParcelBeforeFilter writes them.
         */
        private EmployeesListDataSource(ParcelReader in) {
            super(in);
            _woStorageId = (StorageId) in.readSerializable();
            _isSpecialtyFilterRequired = in.readBool();
        }

        EmployeesListDataSource(StorageId woStorageId, boolean isSpecialtyFilterRequired) {
            _woStorageId = woStorageId;
            _isSpecialtyFilterRequired = isSpecialtyFilterRequired;
        }

        @Override
        protected DataFiltersContainer<OnlineFilterGenerator> createUiFilters() {
            // The team filter is always created and always comes first. getTeamId and the response
            // handling both rely on it existing.
            _teamUIFilter = OnlineFiltersFactory.createFilterByTeam(_woStorageId);

            final List<DataFilterImpl<?, OnlineFilterGenerator>> filters = new ArrayList<DataFilterImpl<?, OnlineFilterGenerator>>();
            filters.add(_teamUIFilter);

            // The specialty filter exists only when required. Otherwise the field stays null, and
            // onHandleResponse checks the same flag before using it.
            if (_isSpecialtyFilterRequired) {
                _specialtyUIFilter = OnlineFiltersFactory.createFilterBySpecialtyForEmployees();
                filters.add(_specialtyUIFilter);
            }

            return new DataFiltersContainer<OnlineFilterGenerator>(filters, OnlineFiltersFactory.createInstantSearchFilter());
        }

        /**
         * Makes sure the UI filters exist before reading, so the team filter field is set even if
         * nothing has loaded yet.
         */
        int getTeamId() {
            ensureUiFiltersCreated();
            return _teamUIFilter.getDataHolder().getCurrentSelection().getId();
        }

        protected OnlineEmployeeListMessage createMessage() {
            return new OnlineEmployeeListMessage();
        }

        @Override
        protected void fillMessageFilters(BaseContext context, ArrayList<MessageFilter> filters) {
            super.fillMessageFilters(context, filters);

            // No team selected yet: filter by the work order instead
            if (_teamUIFilter.getDataHolder().isEmpty())
                filters.add(KnownFiltersFactory.byWOId(_woStorageId));
        }

        /**
         * On the first response the team selection is still empty, so the team named by the server
         * is selected. For example, a reply with team id 5 selects (5, its display name). From
         * then on, fillMessageFilters skips the work-order filter and getTeamId returns 5.
         */
        protected void onHandleResponse(SimpleOnlineListDataHolder<Tech> newDataHolder, SimpleOnlineListDataHolder<Tech> oldDataHolder, BaseContext context, OnlineEmployeeListMessage message) {
            super.onHandleResponse(newDataHolder, oldDataHolder, context, message);

            if (_teamUIFilter.getDataHolder().isEmpty()) {
                _teamUIFilter.getDataHolder().setCurrentSelection(new IdAndName(message.getTeamId(), LS.fromString(message.getTeamDisplayableName())));

                if (_isSpecialtyFilterRequired) {
                    // An id that static data does not know maps to the "unknown" specialty rather
                    // than failing.
                    int specialtyId = message.getSpecialtyId();
                    Specialty specialtyOrUnknown = context.getStaticData().getSpecialtyOrUnknown(specialtyId);
                    _specialtyUIFilter.getDataHolder().setCurrentSelection(new IdAndName(specialtyOrUnknown));
                }
            }
        }

        /**
         * Writes the work order id and then the flag, matching the parcel constructor's read
         * order.
         */
        protected void writeToParcelBeforeFilter(ParcelWriter dest) {
            super.writeToParcelBeforeFilter(dest);
            dest.writeSerializable(_woStorageId);
            dest.writeBool(_isSpecialtyFilterRequired);
        }
    }


}
