/*
 * Lets the user pick a work order for a given timecard date from a list fetched online, each row
 * showing the work order's number, priority name and description. Choosing a row opens
 * TimecardWORecordActivity with the same date and the work order's server id. When that activity
 * returns OK, this one finishes with OK as well, which passes the result back to its own caller.
 * The date travels from the intent into the data source, which writes it into its parcel so it is
 * kept across a save and restore.
 */
package com.mibetro.corrigonet.ui.timecard;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mibetro.common.messages.BaseOnlineListMessage;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.storage.StorageId;
import com.mibetro.common.ui.activities.lists.BaseListActivity;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.list.NonParcelableListDataHolder;
import com.mibetro.common.ui.datasources.list.SimpleNonParcelableListDataSource;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.staticdata.Priority;
import com.mibetro.corrigonet.timecard.TimecardWOListMessage;
import com.mibetro.corrigonet.timecard.TimecardWorkOrder;

import java.util.ArrayList;
import java.util.List;

public class TimecardWOListActivity extends BaseListActivity<
		TimecardWOListActivity.TimecardWOData,
		TimecardWOListActivity.DataSource,
		NonParcelableListDataHolder<TimecardWOListActivity.TimecardWOData>> {
	public final static String INTENT_TIMECARD_DATE = "timecardDate";
	private final static int ACTION_ADD_TIMECARD_RECORD = 1;
	private long _date;

	public TimecardWOListActivity() {
		super(R.layout.base_online_list);
	}

	public TimecardWOListActivity(int layoutResID) {
		super(layoutResID);
	}

	@Override
	protected void init(Intent intent) {
		super.init(intent);
		// A missing extra yields 0, and this field is what createDataSource later hands to the
		// data source.
		_date = getIntent().getLongExtra(INTENT_TIMECARD_DATE, 0);
	}

	@Override
	protected StaticTitleProvider getTitleProvider() {
		return StaticTitleProvider.fromResId(R.string.TimeCard_ScrTitle_ChooseWO);
	}

	@Override
	public View createItemView(LayoutInflater layoutInflater) {
		return layoutInflater.inflate(R.layout.timecard_wo_list_item, null);
	}

	@Override
	public void fillItemView(View reusableView, TimecardWOData listItem) {
		TextView numberField = (TextView) reusableView.findViewById(R.id.timecard_wo_list_item_number);
		TextView priorityField = (TextView) reusableView.findViewById(R.id.timecard_wo_list_item_priority);
		TextView descrField = (TextView) reusableView.findViewById(R.id.timecard_wo_list_item_description);

		numberField.setText(listItem.wo.getNumber());
		// The priority supplies a string resource id, which is resolved to text here.
		priorityField.setText(getString(listItem.priority.getDisplayableName()));
		descrField.setText(listItem.wo.getDescription());
	}

	@Override
	protected void onClick(TimecardWOData record) {
		Intent i = new Intent(this, TimecardWORecordActivity.class);
		i.putExtra(INTENT_TIMECARD_DATE, _date);
		IntentHelper.putWoId(i, StorageId.fromServerId(record.wo.getServerId()));
		// The request code lets onOkResult tell this child's OK result apart from any other result
		// the base class passes on.
		startActivityForResult(i, ACTION_ADD_TIMECARD_RECORD);
	}

	@Override
	protected void onCreateOptionsMenu(MenuBuilder menuBuilder) {
		super.onCreateOptionsMenu(menuBuilder);
		menuBuilder.addRefreshMenuItem();
	}

	@Override
	protected void onOkResult(int requestCode, Intent data) {
		super.onOkResult(requestCode, data);
		if (requestCode == ACTION_ADD_TIMECARD_RECORD) {
			finishWithOK();
		}
	}

	@Override
	protected DataSource createDataSource(Intent intent) {
		return new DataSource(_date);
	}


	/**
	 * Pairs a work order with the priority looked up for it, so filling a row needs no further
	 * query.
	 */
	static class TimecardWOData {
		public TimecardWOData(TimecardWorkOrder wo, Priority priority) {
			this.wo = wo;
			this.priority = priority;
		}

		public final TimecardWorkOrder wo;
		public final Priority priority;
	}

	static class DataSource extends SimpleNonParcelableListDataSource<TimecardWOData> {
		private final long _date;

		/**
		 * Reads in the same order that writeToParcel writes: the base state first, then the date.
		 */
		public DataSource(ParcelReader in) {
			super(in);
			_date = in.readLong();
		}

		public DataSource(long date) {
			super();
			_date = date;
		}

		@Override
		protected List<TimecardWOData> loadDataListImpl(boolean forceRefresh,
								 DataSourceLoadingContext loadingContext) throws Exception {
			// Requests the current user's work orders for the stored date; the list is read only
			// after the online send.
			BaseOnlineListMessage<TimecardWorkOrder> msg = new TimecardWOListMessage(
					loadingContext.getSession().getUserId(), _date);

			loadingContext.sendMessageOnline(msg);

			List<TimecardWorkOrder> workOrders = msg.getList();

			// Priorities come back as an array matched to the work orders by index, so
			// priorities[i] belongs to workOrders.get(i); for three work orders the loop builds
			// three rows pairing entries 0, 1 and 2.
			Priority[] priorities = loadingContext.getStaticData().queryPrioritiesForTimecardWOList(
					workOrders);

			// Presized to the work-order count, since the loop adds exactly one row per work
			// order.
			List<TimecardWOData> records = new ArrayList<TimecardWOData>(workOrders.size());
			for (int i = 0; i < workOrders.size(); i++) {
				records.add(new TimecardWOData(workOrders.get(i), priorities[i]));
			}
			return records;
		}

		@Override
		public void writeToParcel(ParcelWriter dest) {
			super.writeToParcel(dest);
			dest.writeLong(_date);
		}
	}

}
