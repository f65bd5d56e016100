/*
 * Shows one row per work order status with its total and overdue counts for the current scope.
 * DataSource wraps a SimpleOnlineListDataSource that sends TeamWorkByStatusMessage. It then
 * matches each returned OnlineWOStatusItem to an OnlineWOStatus. Clicking a row opens an
 * OnlineWOListModel for that status's request type. The scope filter is attached when the data
 * source is created. The menu offers refresh and a scope switch limited to the scopes valid for
 * BY_STATUS.
 */
package com.mibetro.corrigonet.ui.onlinewo;

import android.content.Intent;
import android.view.View;

import com.mibetro.common.filters.MessageFilter;
import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.messages.SimpleOnlineListMessage;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.activities.lists.BaseListActivity;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.core.CompositeTitle;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGenerator;
import com.mibetro.common.ui.datasources.list.FilteredListDataSource;
import com.mibetro.common.ui.datasources.list.ListDataHolder;
import com.mibetro.common.ui.datasources.list.SimpleOnlineListDataSource;
import com.mibetro.common.ui.datasources.list.TransformListDataSource;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.filters.KnownFiltersFactory;
import com.mibetro.corrigonet.ui.scope.ScopeHandler;
import com.mibetro.corrigonet.ui.scope.ScopeType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OnlineWOStatusActivity extends BaseListActivity<
        OnlineWOStatusActivity.StatusItem,
        FilteredListDataSource<OnlineWOStatusActivity.StatusItem, ? extends ListDataHolder<OnlineWOStatusActivity.StatusItem>, OnlineFilterGenerator>,
        ListDataHolder<OnlineWOStatusActivity.StatusItem>>
{
    @Override
    protected DataSource createDataSource(Intent intent) {
        DataSource ds = new DataSource();
        // The scope filter becomes the inner source's only permanent filter, so the counts follow
        // the current scope.
        ds.setScopeFilter(KnownFiltersFactory.onlineWorkOrdersByScope());
        return ds;
    }

    @Override
    protected TitleProvider<? super ListDataHolder<StatusItem>> getTitleProvider() {
        return new TitleProvider<ListDataHolder<StatusItem>>() {
            @Override
            public CompositeTitle getScreenTitle(MibetroContext ctx) {
                // The title ignores the loaded data and always combines the BY_STATUS name with
                // the current scope title.
                return BaseOwlModel.getTitleForRequestType(
                        OnlineWORequestType.BY_STATUS,
                        ScopeHandler.getCurrentScopeTitle(OnlineWOStatusActivity.this.getContext()), false);
            }

            @Override
            public CompositeTitle getScreenTitle(MibetroContext ctx, ListDataHolder<StatusItem> dataHolder) {
                // Always same title for whole list
                return getScreenTitle(ctx);
            }
        };
    }

    @Override
    protected void onClick(StatusItem record) {
        // A new model is built per click. For example, a NEED_ATTENTION row opens a
        // BY_STATUS_NEEDS_ATTENTION list.
        final OnlineWOListModel owlm = new OnlineWOListModel(record.status.getRequestType());
        owlm.showFirstActivity(this);
    }

    @Override
    public void fillItemView(View v, StatusItem item) {
        // Relies on the row view being a DefaultFieldLayout; any other view type fails with
        // ClassCastException.
        final DefaultFieldLayout container = (DefaultFieldLayout) v;
        container.setLabel(item.status.getDisplayableName());
        // The first number is count plus overdue count, the second is the overdue count alone. A
        // count of 7 and an overdue count of 2 show as "9 (2)".
        container.setValue(String.format("%d (%d)", item.statusItem.getCount() + item.statusItem.getOverdueCount(),
                item.statusItem.getOverdueCount()));
        container.setArrow(true);
        container.setLabelAndSmallValueWeights();
        container.applyLabelAccentedStyle();
    }

    @Override
    protected void onCreateOptionsMenu(MenuBuilder menuBuilder) {
        super.onCreateOptionsMenu(menuBuilder);
        menuBuilder.addRefreshMenuItem();
        ScopeHandler.addMenuItem(menuBuilder, ScopeType.values(OnlineWORequestType.BY_STATUS));
    }

    /**
     * Converts the per-status data from server into list items, matching each status ID with
     * a known OnlineWOStatus. Items are ordered as the OnlineWOStatus values are declared.
     */
    static class DataSource extends
            TransformListDataSource<OnlineWOStatusItem, StatusItem, SimpleOnlineListDataSource<OnlineWOStatusItem, TeamWorkByStatusMessage>>
    {
        public DataSource() {
            super(new SimpleOnlineListDataSource<OnlineWOStatusItem, TeamWorkByStatusMessage>(
                    TeamWorkByStatusMessage.class));
        }

        /**
         * Rebuilds the data source from a parcel; the scope filter is not set again here.
         */
        public DataSource(ParcelReader reader) {
            super(reader);
        }

        public void setScopeFilter(MessageFilter scopeFilter) {
            getInnerDataSource().setPermanentFilters(Arrays.asList(scopeFilter));
        }

        /**
         * Server items whose status id matches no known status are dropped. If the reply holds two
         * items for one status, both become rows.
         */
        @Override
        public List<StatusItem> transform(List<OnlineWOStatusItem> source) {
            List<StatusItem> result = new ArrayList<StatusItem>();
            // For each known status: iterate server reply for data for this status
            for (OnlineWOStatus status : OnlineWOStatus.values()) {
                for (OnlineWOStatusItem item : source) {
                    if (status.getId() == item.getStatusId()) {
                        result.add(new StatusItem(item, status));
                    }
                }
            }
            return result;
        }
    }

    /**
     * Requests statistics by stats for current scope
     */
    public static class TeamWorkByStatusMessage extends SimpleOnlineListMessage<OnlineWOStatusItem> {

        public TeamWorkByStatusMessage() {
            super("owl", OnlineWOStatusItem.class, "w");
        }

        @Override
        public void fillRequest(XmlRequest request) {
            super.fillRequest(request);
            // After the base request fields, adds the BY_STATUS type id, 3, so the server returns
            // per-status counts.
            request.attribute("t", OnlineWORequestType.BY_STATUS.getTypeId());
        }

        /**
         * Sequence numbers are not used for this request
         */
        @Override
        public boolean prohibitSequenceNumbers() {
            return true;
        }
    }

    /**
     * Pairs the server counts with the matched status, so fillItemView and onClick need no further
     * lookup.
     */
    static class StatusItem {
        public final OnlineWOStatusItem statusItem;
        public final OnlineWOStatus status;

        StatusItem(OnlineWOStatusItem item, OnlineWOStatus status) {
            statusItem = item;
            this.status = status;
        }
    }
}
