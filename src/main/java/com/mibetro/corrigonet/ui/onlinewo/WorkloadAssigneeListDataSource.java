/*
 * Loads the list of assignees for the workload view from the server, using a
 * WorkloadAssigneeListMessage built with the WORKLOAD request type. The base class calls
 * createMessage for the request and createUiFilters for the filter controls. The reader
 * constructor restores state from a parcel.
 */
package com.mibetro.corrigonet.ui.onlinewo;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGenerator;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataSourceWithSimpleDataHolder;
import com.mibetro.common.ui.datasources.list.DataFiltersContainer;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.ui.filters.OnlineFiltersFactory;
import com.mibetro.corrigonet.wo.OnlineWOAssignee;

public class WorkloadAssigneeListDataSource
    extends BaseOnlineListDataSourceWithSimpleDataHolder<OnlineWOAssignee, WorkloadAssigneeListDataSource.WorkloadAssigneeListMessage> {

    public WorkloadAssigneeListDataSource(){}

    public WorkloadAssigneeListDataSource(final ParcelReader reader){
      super(reader);
    }


    @Override
    protected WorkloadAssigneeListMessage createMessage() {
        return new WorkloadAssigneeListMessage();
    }

    @Override
    protected DataFiltersContainer<OnlineFilterGenerator> createUiFilters() {
        // Offers a single main UI filter, on work order count, with its title taken from
        // resources.
        return DataFiltersContainer.createMain(
                OnlineFiltersFactory.createWoCountFilter(LS.fromResId(R.string.Filter_Title_WoCount))
        );
    }

    public static class WorkloadAssigneeListMessage extends BaseOwlMessage<OnlineWOAssignee> {
        public WorkloadAssigneeListMessage() {
            // Uses WORKLOAD, which requires a team scope. Listing one chosen assignee's work
            // orders uses WORKLOAD_ASSIGNEE through OnlineWOListModel.
            super(OnlineWOAssignee.class, OnlineWORequestType.WORKLOAD);
        }
    }
}
