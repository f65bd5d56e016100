/*
 * List model for picking a community from an online, searchable list limited to one employee.
 * createDataSource builds a DataSource that requests CommunityListMessage, with a permanent filter
 * on the employee id and a search UI filter. Selecting a record yields OnSelectCommunityAction,
 * which finishes the list screen with OK and returns the record under INTENT_COMMUNITY. The model,
 * the action and the data source can all be parcelled, so the employee id and the chosen record
 * survive being passed between components.
 */
package com.mibetro.corrigonet.ui.impairments;

import android.content.Intent;

import com.mibetro.common.filters.MessageFilter;
import com.mibetro.common.localization.LS;
import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.activities.lists.OnlineSelectionListModel;
import com.mibetro.common.ui.activities.lists.SimpleOnlineSelectionListModel;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGenerator;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataSourceWithSimpleDataHolder;
import com.mibetro.common.ui.datasources.list.DataFiltersContainer;
import com.mibetro.common.ui.datasources.list.OnlineListDataHolder;
import com.mibetro.common.ui.datasources.list.SearchOnlineListDataSource;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.common.ui.delegatedactions.SimpleDelegatedUIAction;
import com.mibetro.corrigonet.filters.KnownFiltersFactory;
import com.mibetro.corrigonet.ui.scope.CommunityListMessage;

import java.util.Arrays;

public class CommunityListModel extends SimpleOnlineSelectionListModel<BaseOnlineListDataObject> {

    public static final String INTENT_COMMUNITY = "community";

    private int _employeeId;

    public CommunityListModel(LS title, int employeeId) {
        // UI filters are placed inline in the list.
        super(OnlineSelectionListModel.UIFiltersPosition.INLINE, title);
        _employeeId = employeeId;
    }

    protected CommunityListModel(ParcelReader in) {
        super(in);
        // Read after the base state, matching the order in writeToParcelImpl.
        _employeeId = in.readInt();
    }

    @Override
    protected void writeToParcelImpl(ParcelWriter dest) {
        super.writeToParcelImpl(dest);
        dest.writeInt(_employeeId);
    }

    @Override
    protected SearchOnlineListDataSource<BaseOnlineListDataObject, ? extends OnlineListDataHolder<BaseOnlineListDataObject>> createDataSource() {
        DataSource ds = new DataSource();
        // The employee filter is set as a permanent filter, separate from the search UI filter, so
        // the restriction is not a user-entered search.
        ds.setPermanentFilters(Arrays.<MessageFilter>asList(KnownFiltersFactory.byEmployeeId(_employeeId)));
        return ds;
    }

    @Override
    protected DelegatedUIAction<BaseActivity> handleClickInTask(
            BaseOnlineListDataObject record, DataSourceLoadingContext dataSourceLoadingContext, boolean autoSelected)
            throws Exception {
        // The record is handed over as is; the same action results whether the click was manual or
        // auto-selected, and no further loading takes place here.
        return new OnSelectCommunityAction(record);
    }

    /**
     * Delegated action that returns the chosen community to the activity that opened the list.
     */
    public static class OnSelectCommunityAction extends SimpleDelegatedUIAction<BaseActivity> {

        private BaseOnlineListDataObject _community;

        public OnSelectCommunityAction(BaseOnlineListDataObject community) {
            _community = community;
        }

        public OnSelectCommunityAction(ParcelReader in) {
            super(in);
            // Order matches writeToParcel: base state first, then the community record.
            _community = (BaseOnlineListDataObject)in.readMibetroParcelable();
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            super.writeToParcel(dest);
            dest.writeMibetroParcelable(_community);
        }

        @Override
        public void showUI(BaseActivity parent) {
            Intent data = new Intent();
            IntentHelper.putExtra(data, INTENT_COMMUNITY, _community);
            // The opener reads the record back from the result Intent under the INTENT_COMMUNITY
            // key.
            parent.finishWithOK(data);
        }
    }

    /**
     * Data source for this model: it produces CommunityListMessage requests and offers only a
     * search UI filter.
     */
    public static class DataSource extends BaseOnlineListDataSourceWithSimpleDataHolder<BaseOnlineListDataObject, CommunityListMessage> {

        public DataSource() {
        }

        /**
         * Parcel constructor; the class has no state of its own beyond the base.
         */
        public DataSource(ParcelReader in) {
            super(in);
        }

        @Override
        protected CommunityListMessage createMessage() {
            return new CommunityListMessage();
        }

        @Override
        protected DataFiltersContainer<OnlineFilterGenerator> createUiFilters() {
            return DataFiltersContainer.createSearch();
        }

    }
}
