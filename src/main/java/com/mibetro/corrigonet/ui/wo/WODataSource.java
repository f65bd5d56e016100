/*
 * Loads a work order and the data its screens depend on, and works out what the current user may
 * edit. loadDataImpl runs three steps in order: the work order, its community settings, then its
 * work plan. The work order is read from local storage first unless a refresh is forced, and
 * otherwise downloaded and reread. Community settings and the work plan are downloaded only when
 * missing or when forceRefresh is set. A new WODataHolder then receives the work order and the
 * read-only and can-edit-assignment flags computed from the session.
 */
package com.mibetro.corrigonet.ui.wo;

import android.content.Intent;

import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.storage.StorageId;
import com.mibetro.common.ui.datasources.AbstractDataSource;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.PersistIsLoadedState;
import com.mibetro.corrigonet.jcservice.Session;
import com.mibetro.corrigonet.wo.CommunitySettingsMessage;
import com.mibetro.corrigonet.wo.WODetailsMessage;
import com.mibetro.corrigonet.wo.WorkOrder;
import com.mibetro.corrigonet.wo.WorkOrderManager;
import com.mibetro.corrigonet.wo.workplans.WorkPlanMessage;

public class WODataSource extends AbstractDataSource<WODataHolder> {
private final StorageId _woId;
private final boolean _isHistoricalView;

    /**
     * The write order must match the ParcelReader constructor: base state, then the id, then the
     * historical flag.
     */
    public void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);
        dest.writeSerializable(_woId);
        dest.writeBool(_isHistoricalView);
    }

public WODataSource(ParcelReader in) {
        super(in);
        _woId = (StorageId) in.readSerializable();
        _isHistoricalView = in.readBool();
    }

    public WODataSource(Intent intent) {
        this(IntentHelper.getWoId(intent), IntentHelper.getHistoricalView(intent));
    }

    public WODataSource(StorageId woId, boolean historicalView) {
        // A null id is rejected here, so every instance built through this constructor or the
        // Intent one has an id.
        super(PersistIsLoadedState.ReLoadAfterRestore);
        if (woId == null)
            throw new IllegalArgumentException("woId is required");

        _woId = woId;
        _isHistoricalView = historicalView;
    }

    public WorkOrder getWorkOrder() {
        return getDataHolder().getWorkOrder();
    }

    public StorageId getWoId() {
        return _woId;
    }

    public boolean isHistoricalView() {
        return _isHistoricalView;
    }

    @Override
    protected WODataHolder loadDataImpl(WODataHolder oldDataHolder, boolean forceRefresh, DataSourceLoadingContext loadingContext) throws Exception {
        WorkOrder workOrder = loadWo(forceRefresh, loadingContext);

        // Needs the loaded work order for its community id and root id, so this step must follow
        // loadWo.
        loadCommunitySettings(workOrder, forceRefresh, loadingContext);

        loadWorkPlan(workOrder, forceRefresh, loadingContext);

        WODataHolder newDataHolder = createDataHolder(oldDataHolder);
        newDataHolder._workOrder = workOrder;
        newDataHolder._isWoReadOnly = calculateReadOnly(workOrder, loadingContext.getSession());
        // The && short-circuits, so a read-only work order can never edit its assignment.
        newDataHolder._canEditAssignment = !newDataHolder._isWoReadOnly && calculateCanEditAssignment(workOrder, loadingContext.getSession());
        return newDataHolder;
    }

    @Override
    protected WODataHolder createEmptyDataHolder() {
        return new WODataHolder(_woId, _isHistoricalView);
    }

    private WorkOrder loadWo(boolean forceRefresh, DataSourceLoadingContext loadingContext) throws Exception {
        WorkOrder wo;
        WorkOrderManager woManager = loadingContext.getWorkOrderManager();
        // Without a forced refresh, a work order already in local storage is returned with no
        // network call.
        if (!forceRefresh) {
            wo = woManager.getFullWoByStorageId(_woId);
            if (wo != null)
                return wo;
        }

        // After the download, the work order is reread from local storage rather than taken from
        // the message. If it is still absent, loading fails with IllegalStateException.
        loadingContext.sendMessageOnline(new WODetailsMessage(_woId, forceRefresh));

        wo = woManager.getFullWoByStorageId(_woId);
        if (wo == null)
            throw new IllegalStateException("Failed to load WO " + _woId
                    + " from local storage even after download.");
        return wo;
    }

    private void loadCommunitySettings(WorkOrder wo, boolean forceRefresh, DataSourceLoadingContext loadingContext) throws Exception {
        int communityId = wo.getCommunityId();
        boolean csLoaded = (loadingContext.getWorkOrderManager().getCommunitySettings(communityId) != null);
        if (!csLoaded || forceRefresh) {
            loadingContext.sendMessageOnline(new CommunitySettingsMessage(communityId));
        }
    }

    private void loadWorkPlan(WorkOrder wo, boolean forceRefresh, DataSourceLoadingContext loadingContext) throws Exception {
        // A root id of 0 counts as having no work plan, and then nothing is requested.
        boolean hasWorkPlan = (wo.getRootWoId()!=0);
        boolean workPlanLoaded = (loadingContext.getWorkOrderManager().getWorkPlan(wo.getRootWoId()) != null);

        if (hasWorkPlan && (!workPlanLoaded || forceRefresh)) {
            loadingContext.sendMessageOnline(new WorkPlanMessage(wo.getRootWoId()));
        }
    }

    private boolean calculateCanEditAssignment(WorkOrder wo, Session session) {
        return !wo.isSentToProvider() && wo.getStatus() != WorkOrder.Status.OPEN_IN_PROGRESS
                    && session.hasReassignPermission();
    }

    private boolean calculateReadOnly(WorkOrder wo, Session session) {
        // The work order is read-only in a historical view, or when the user is not its employee
        // and lacks manager permission. For example, user 7 viewing a work order for employee 9 is
        // read-only unless that user has manager permission.
        return (isHistoricalView() || (session.getUserId() != wo.getEmployeeId() && !session.hasManagerPermission()));
    }
}
