/*
 * Lists workload assignees as tappable rows that each show the assignee's name and a count. The
 * request type is fixed to WORKLOAD and the UI filters sit after the list. The base model gets its
 * data from createDataSourceWithoutPermanentFilters and renders rows through createItemView, then
 * fillItemView. A tap builds the work order list model for that assignee and opens its list
 * screen.
 */
package com.mibetro.corrigonet.ui.onlinewo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.activities.lists.OnlineSelectionListModel;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.controls.FieldFactory;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MibetroActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.list.SearchOnlineListDataSource;
import com.mibetro.common.ui.datasources.list.SimpleOnlineListDataHolder;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.wo.OnlineWOAssignee;

public class WorkloadAssigneeListModel extends BaseOwlModel<OnlineWOAssignee>
{
    public WorkloadAssigneeListModel()
    {
        super(OnlineSelectionListModel.UIFiltersPosition.AFTER_LIST, OnlineWORequestType.WORKLOAD);
    }

    /**
     * Restores a parceled model; this class adds no fields of its own, so all state is read by the
     * base constructor.
     */
    public WorkloadAssigneeListModel(ParcelReader in)
    {
        super(in);
    }

    @Override
    protected SearchOnlineListDataSource<OnlineWOAssignee, SimpleOnlineListDataHolder<OnlineWOAssignee>>
        createDataSourceWithoutPermanentFilters(OnlineWORequestType requestType)
    {
        // Only WORKLOAD is supported; any other request type throws rather than returning a data
        // source for the wrong list.
        if(OnlineWORequestType.WORKLOAD != requestType)
            throw new IllegalStateException("WorkloadAssigneeListModel has requestType " + requestType);
        return new WorkloadAssigneeListDataSource();
    }

    @Override
    public View createItemView(Context context, LayoutInflater inflater)
    {
        // fillItemView casts every row to DefaultFieldLayout, so this factory method must keep
        // returning that layout type.
        return FieldFactory.getLabelAccentedField(context);
    }

    @Override
    public void fillItemView(View view, OnlineWOAssignee listDataObject, MibetroActivity context)
    {
        DefaultFieldLayout item = (DefaultFieldLayout)view;
        item.setLabel(listDataObject.getDisplayableName());
        // The count is shown as plain decimal text, so a count of 7 becomes "7".
        item.setValue(String.valueOf(listDataObject.getCount()));
        item.setLabelAndSmallValueWeights();
        // The arrow marks the row as navigable, matching handleClickInTask opening another list.
        item.setArrow(true);
    }

    @Override
    protected DelegatedUIAction<BaseActivity> handleClickInTask(OnlineWOAssignee clickedListItem,
                                                                DataSourceLoadingContext context,
                                                                boolean ignored)
            throws Exception
    {
        // The boolean flag is ignored; the result is a delegated action that launches the
        // assignee's workload list in the given loading context.
        return
            OnlineWOListModel.
                getModelForWorkloadList(clickedListItem).
                    createShowListActivityInTask(context);
    }
}
