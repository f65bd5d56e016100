/*
 * Lists the child work orders of a work plan, fetched online. The nested DataSource first loads
 * the current work order through a wrapped WODataSource. It then sends a WorkPlanMessage built
 * from that order's root work order id and returns the items the message holds afterwards. Each
 * list row shows the number suffix, the assignee or an unassigned caption, a styled status and an
 * optional description. Tapping a row opens the work order details with the same historical-view
 * flag.
 */
package com.mibetro.corrigonet.ui.wo.workplans;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mibetro.common.Tools;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.storage.StorageId;
import com.mibetro.common.ui.activities.lists.BaseListActivity;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.IDataHolder;
import com.mibetro.common.ui.datasources.list.ParcelableListDataHolder;
import com.mibetro.common.ui.datasources.list.SimpleParcelableListDataSource;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.ui.wo.WODataSource;
import com.mibetro.corrigonet.ui.wo.WODetailsActivity;
import com.mibetro.corrigonet.wo.workplans.OnlineWorkPlanItem;
import com.mibetro.corrigonet.wo.workplans.WorkPlanMessage;

import java.util.List;

public class ChildWOsListActivity extends BaseListActivity<OnlineWorkPlanItem, ChildWOsListActivity.DataSource, ParcelableListDataHolder<OnlineWorkPlanItem>> {

	@Override
	protected TitleProvider<IDataHolder> getTitleProvider() {
		return StaticTitleProvider.fromResIdWithHistoricalSubtitle(R.string.WorkPlan_ScrTitle_ChildWO, getDataSource().isHistoricalView());
	}

	@Override
	protected void onClick(OnlineWorkPlanItem listItem) {
		// List items carry a server id, which is turned into a StorageId before opening the
		// details screen.
		WODetailsActivity.show(this, StorageId.fromServerId(listItem.getWoId()), getDataSource().isHistoricalView());
	}

	@Override
	protected DataSource createDataSource(Intent intent) {
		return new DataSource(intent);
	}

	@Override
	public View createItemView(LayoutInflater layoutInflater) {
		return layoutInflater.inflate(R.layout.wo_list_item, null);
	}

	@Override
	public void fillItemView(View reusableView, OnlineWorkPlanItem listItem) {
		TextView nameField = (TextView) reusableView.findViewById(R.id.wo_list_item_first);
		TextView assigneeField = (TextView) reusableView.findViewById(R.id.wo_list_item_second);
		TextView statusField = (TextView) reusableView.findViewById(R.id.wo_list_item_third);
		TextView descrField = (TextView) reusableView.findViewById(R.id.wo_list_item_fourth);
		nameField.setText(listItem.getWoNumberSuffix());
		// An assignee id of 0 prints the unassigned caption instead of a name.
		assigneeField.setText(listItem.getAssigneeId() == 0 ? getString(R.string.Wo_CellValue_Unassigned) : listItem.getAssigneeName());
		statusField.setText(listItem.getWoStatus().getStyledCaption(getContext()));
		descrField.setText(listItem.getDescription());
		// Empty descriptions are hidden with GONE so the row takes no space for them; the view is
		// made visible again when reused for an item that has one.
		descrField.setVisibility(Tools.isEmpty(listItem.getDescription()) ? View.GONE : View.VISIBLE);
	}

	public static class DataSource extends SimpleParcelableListDataSource<OnlineWorkPlanItem> {
		private WODataSource _woDataSource;

		public DataSource(Intent intent) {
			_woDataSource = new WODataSource(intent);
		}

		/**
		 * Restores from a parcel: the superclass state is read first and the wrapped work order
		 * source second, matching the order in writeToParcel.
		 */
		private DataSource(ParcelReader in) {
			super(in);
			_woDataSource = (WODataSource) in.readMibetroParcelable();
		}

		public boolean isHistoricalView(){
			return _woDataSource.isHistoricalView();
		}
		
		@Override
		protected List<OnlineWorkPlanItem> loadDataListImpl(boolean forceRefresh, DataSourceLoadingContext loadingContext) throws Exception {
			// The work order must be loaded first, because the next line reads its root id to
			// build the request.
			loadingContext.loadDataSource(_woDataSource, forceRefresh);
			WorkPlanMessage msg = new WorkPlanMessage(_woDataSource.getWorkOrder().getRootWoId());
			loadingContext.sendMessageOnline(msg);
			// The items are taken from the message object once sendMessageOnline has returned.
			return msg.getItems();
		}

		@Override
		public void writeToParcel(ParcelWriter dest) {
			super.writeToParcel(dest);
			// Written after the superclass state so the parcel constructor can read it back in the
			// same order.
			dest.writeMibetroParcelable(_woDataSource);
		}

	}
}
