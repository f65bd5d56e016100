/*
 * Shows one material order. A header block holds the supplier name, delivery date, order number
 * and a tappable order status, and the ordered items are listed below it. The order id from the
 * intent becomes a permanent filter on DataSource, and its response handler stores the
 * MaterialOrder in DataHolder next to the item records. Picking a status sends an
 * OrderUpdateMessage and reloads. Tapping an item not yet received opens ReceiveMaterialActivity
 * and tells it whether that item is the last one outstanding. createUI must build the header
 * fields before onFillUI writes values into them.
 */
package com.mibetro.corrigonet.ui.materialorders;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.filters.MessageFilter;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.activities.lists.BaseFilteredListActivity;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.controls.FieldFactory;
import com.mibetro.common.ui.controls.HeaderView;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataHolder;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataSource;
import com.mibetro.common.ui.dialogs.PersistentPickListDialog;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.filters.KnownFiltersFactory;
import com.mibetro.corrigonet.materialorders.MaterialOrder;
import com.mibetro.corrigonet.materialorders.MaterialOrderDetailsMessage;
import com.mibetro.corrigonet.materialorders.MaterialOrderItem;
import com.mibetro.corrigonet.materialorders.OrderStatus;
import com.mibetro.corrigonet.materialorders.OrderUpdateMessage;

import java.util.Arrays;

public class MaterialOrderDetailsActivity extends BaseFilteredListActivity<
		MaterialOrderItem, MaterialOrderDetailsActivity.DataSource, MaterialOrderDetailsActivity.DataHolder> {
	/**
	 * Intent extra key for the order's server id. MaterialOrdersListModel puts the id under this
	 * key, and createDataSource reads it back.
	 */
	public static String INTENT_ORDER_ID = "orderId";

	private DefaultFieldLayout _supplierNameField;
	private DefaultFieldLayout _deliveryDateField;
	private DefaultFieldLayout _orderNumberField;
	private DefaultFieldLayout _orderStatusField;

	private int _orderId;

	@Override
	protected DataSource createDataSource(Intent intent) {
		DataSource result = new DataSource();
		// A missing extra gives 0. The id is kept in a field because onClick passes it on to
		// ReceiveMaterialActivity.
		_orderId = intent.getIntExtra(INTENT_ORDER_ID, 0);
		// Restricts the details request to this order through a filter on its server id.
		result.setPermanentFilters(Arrays.<MessageFilter>asList(KnownFiltersFactory.createFilterByServerId(_orderId)));
		return result;
	}

	@Override
	protected StaticTitleProvider getTitleProvider() {
		return StaticTitleProvider.fromResId(R.string.MaterialOrder_ScrTitle_ReceiveMaterials);
	}

	@Override
	protected void createUI() {
		super.createUI();

		// All header fields go into one vertical container, which is added once as a list header
		// instead of being a data row.
		LinearLayout container = new LinearLayout(this);
		container.setOrientation(LinearLayout.VERTICAL);
		_supplierNameField = FieldFactory.getValueAccentedField(this);
		_supplierNameField.setLabel(R.string.MaterialOrder_CellTitle_SupplierName);
		_supplierNameField.setDivider(true);
		container.addView(_supplierNameField);

		_deliveryDateField = FieldFactory.getValueAccentedField(this);
		_deliveryDateField.setLabel(R.string.MaterialOrder_CellTitle_EstDate);
		_deliveryDateField.setDivider(true);
		container.addView(_deliveryDateField);

		_orderNumberField = FieldFactory.getValueAccentedField(this);
		_orderNumberField.setLabel(R.string.MaterialOrder_CellTitle_SupplierOrder);
		_orderNumberField.setDivider(true);
		container.addView(_orderNumberField);

		_orderStatusField = FieldFactory.getValueAccentedField(this);
		_orderStatusField.setLabel(R.string.MaterialOrder_CellTitle_OrderStatus);
		_orderStatusField.setDivider(true);
		container.addView(_orderStatusField);

		HeaderView orderedItemsHeader = FieldFactory.getHeaderNoDividerField(this);
		orderedItemsHeader.setText(R.string.MaterialOrder_CellTitle_OrderedItems);
		container.addView(orderedItemsHeader);

		// The container itself takes no clicks or focus. Only the status field gets a listener,
		// which onFillUI sets.
		container.setClickable(false);
		container.setFocusable(false);

		addListHeaderView(container);
	}

	@Override
	protected void onFillUI(DataHolder data) {
		super.onFillUI(data);

		MaterialOrder materialOrder = data.getMaterialOrder();

		_supplierNameField.setValue(materialOrder.getDisplayableName());
		_deliveryDateField.setValue(materialOrder.getDeliveryDate());
		_orderNumberField.setValue(materialOrder.getOrderNumber());

		// This is true while any item is still unreceived, and it decides which choices
		// OrderStatus.getStatuses offers. For example, 2 of 5 items outstanding gives true, and
		// all received gives false.
		final boolean skipReceived = data.getNotReceivedItemsCnt() > 0;
		_orderStatusField.setValue(getString(materialOrder.getOrderStatus().getTitleResId()));
		// The listener is replaced on every fill, so skipReceived always reflects the latest data.
		// The choice is handled by the static OnChooseOrderStatusListener, which receives the
		// activity as an argument.
		_orderStatusField.setOnClickListenerAndArrow(new SafeClickListener() {
			@Override
			protected void handle() {
				showDialog(PersistentPickListDialog.createEnumDialog(R.string.MaterialOrder_ScrTitle_OrderStatus,
						OrderStatus.getStatuses(skipReceived), true, new OnChooseOrderStatusListener()));
			}
		});
	}

	@Override
	public void fillItemView(View reusableView, MaterialOrderItem listItem) {
		DefaultFieldLayout layout = (DefaultFieldLayout) reusableView;
		layout.setLabel(listItem.getDisplayableName());
		layout.setValue(String.valueOf(listItem.getQuantity()));
		layout.setLabelAndSmallValueWeights();

		// Received items get no arrow and the inactive style, which matches onClick ignoring them.
		layout.setArrow(!listItem.isReceived());
		if (listItem.isReceived()) {
			layout.applyInactiveStyle();
		} else {
			layout.applyRegularStyle();
		}
	}

	@Override
	protected void onClick(MaterialOrderItem listItem) {
		if (!listItem.isReceived()) {
			// The last argument is true only when exactly one item is outstanding, meaning the
			// tapped one. A count of 1 gives true, and a count of 3 gives false.
			ReceiveMaterialActivity.show(this, _orderId, listItem, getDataHolder().getNotReceivedItemsCnt() == 1);
		}
	}

	/**
	 * Gets the activity from the dialog instead of holding it. It reads the current order from the
	 * activity's DataHolder, so data must already be loaded.
	 */
	public static class OnChooseOrderStatusListener implements PersistentPickListDialog.OnItemClickListener<MaterialOrderDetailsActivity, OrderStatus> {
		@Override
		public void onClick(MaterialOrderDetailsActivity activity, OrderStatus orderStatus) {
			MaterialOrder materialOrder = activity.getDataHolder().getMaterialOrder();
			OrderUpdateMessage msg = new OrderUpdateMessage(materialOrder.getServerId(), orderStatus);
			activity.getContext().getMessageManager().sendMessage(msg);
			// Reloads so that the header and the items are requested again after the status
			// change.
			activity.loadDataAndUpdateUI();
		}
	}

	/**
	 * Holds the item records plus the MaterialOrder used for the header fields.
	 */
	public static class DataHolder extends BaseOnlineListDataHolder<MaterialOrderItem> {
		private MaterialOrder _materialOrder;

		public DataHolder() {
		}

		public DataHolder(DataHolder dataHolder) {
			super(dataHolder);
		}

		public DataHolder(ParcelReader in) {
			super(in);
			// The parcel holds the superclass data followed by the MaterialOrder, which is the
			// same order writeToParcel uses.
			_materialOrder = (MaterialOrder) in.readMibetroParcelable();
		}

		@Override
		public void writeToParcel(ParcelWriter dest) {
			super.writeToParcel(dest);
			dest.writeMibetroParcelable(_materialOrder);
		}

		public MaterialOrder getMaterialOrder() {
			return _materialOrder;
		}

		public void setMaterialOrder(MaterialOrder materialOrder) {
			_materialOrder = materialOrder;
		}

		/**
		 * Scans every record and counts those with isReceived() false; no records gives 0. It runs
		 * on each fill and on each item click.
		 */
		public int getNotReceivedItemsCnt() {
			int result = 0;
			for (MaterialOrderItem item : getRecords()) {
				if (!item.isReceived()) {
					result++;
				}
			}
			return result;
		}
	}

	/**
	 * Requests MaterialOrderDetailsMessage, and after the base response handling copies the order
	 * from the response into the new holder.
	 */
	public static class DataSource extends BaseOnlineListDataSource<MaterialOrderItem, MaterialOrderDetailsMessage, DataHolder> {
		public DataSource() {
		}


		private DataSource(ParcelReader in) {
			super(in);
		}

		@Override
		protected MaterialOrderDetailsMessage createMessage() {
			return new MaterialOrderDetailsMessage();
		}

		@Override
		protected void onHandleResponse(DataHolder dataHolder, DataHolder oldDataHolder, BaseContext context, MaterialOrderDetailsMessage message) {
			super.onHandleResponse(dataHolder, oldDataHolder, context, message);
			dataHolder.setMaterialOrder(message.getMaterialOrder());
		}

		@Override
		protected DataHolder createEmptyDataHolder() {
			return new DataHolder();
		}
	}
}
