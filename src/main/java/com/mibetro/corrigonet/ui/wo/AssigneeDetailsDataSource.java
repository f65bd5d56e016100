/*
 * Loads the details of the employee assigned to a work order. It first loads the work order
 * through a nested WODataSource, then sends an online message built from the order's employee id
 * and name, and reads the assignee back from that message. The result is a DataHolder that carries
 * both the assignee and the work order's own data holder. The nested data source is written to and
 * read from the parcel after the base state, so the source can be restored.
 */
package com.mibetro.corrigonet.ui.wo;

import android.content.Intent;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.AbstractDataSource;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.PersistIsLoadedState;
import com.mibetro.corrigonet.wo.WOAssignee;
import com.mibetro.corrigonet.wo.WorkOrder;

public class AssigneeDetailsDataSource extends AbstractDataSource<AssigneeDetailsDataSource.DataHolder> {

    /**
     * Child source that supplies the work order; it must be loaded before its employee fields are
     * read.
     */
    private final WODataSource _woDataSource;

    /**
     * Restores from a parcel: the base state comes first, then the work order source, the same
     * order writeToParcel uses.
     */
    public AssigneeDetailsDataSource(ParcelReader in) {
        super(in);
        _woDataSource = (WODataSource) in.readMibetroParcelable();
    }

    public AssigneeDetailsDataSource(Intent intent) {
        this(new WODataSource(intent));
    }

    /**
     * ReLoadAfterRestore is handed to the base class, and no loaded data is parcelled here.
     */
    public AssigneeDetailsDataSource(WODataSource woDataSource) {
        super(PersistIsLoadedState.ReLoadAfterRestore);
        _woDataSource = woDataSource;
    }

    @Override
    protected DataHolder loadDataImpl(DataHolder oldDataHolder, boolean forceRefresh, DataSourceLoadingContext loadingContext) throws Exception {
        // Loading the child first makes getWorkOrder and getDataHolder below return current data;
        // forceRefresh is passed down to it.
        loadingContext.loadDataSource(_woDataSource, forceRefresh);
        WorkOrder workOrder = _woDataSource.getWorkOrder();
        final WOAssigneeActivity.AssigneeDetailsMessage msg = new WOAssigneeActivity.AssigneeDetailsMessage(workOrder.getEmployeeId(), workOrder.getEmployeeName());
        // The assignee is read from the message only after this send, so the send has to come
        // before setAssignee.
        loadingContext.sendMessageOnline(msg);
        // A new holder is built from the old one instead of being changed in place.
        final DataHolder newDataHolder = createDataHolder(oldDataHolder);
        newDataHolder.setAssignee(msg.getAssignee());
        newDataHolder.setWoDataHolder(_woDataSource.getDataHolder());
        return newDataHolder;
    }

    @Override
    protected DataHolder createEmptyDataHolder() {
        return new DataHolder();
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);
        dest.writeMibetroParcelable(_woDataSource);
    }

    /**
     * Result of one load: the assignee from the online message and the work order holder it came
     * from.
     */
    public static class DataHolder extends AbstractDataHolder {
        private WOAssignee _assignee;
        private WODataHolder _woDataHolder;

        public DataHolder() {

        }

        public DataHolder(DataHolder dataHolder) {
            super(dataHolder);
        }

        public WOAssignee getAssignee() {
            return _assignee;
        }

        public void setAssignee(WOAssignee assignee) {
            this._assignee = assignee;
        }

        public WODataHolder getWoDataHolder() {
            return _woDataHolder;
        }

        public void setWoDataHolder(WODataHolder woDataHolder) {
            this._woDataHolder = woDataHolder;
        }
    }
}
