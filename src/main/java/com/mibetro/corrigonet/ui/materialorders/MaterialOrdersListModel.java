/*
 * Drives the material orders selection list. A SearchOnlineListDataSource loads MaterialOrder
 * records through MaterialOrdersListMessage, whose response also carries the current stock
 * location and whether the user can access multiple locations. The response handler copies these
 * into DataHolder, sets the location as the selection of the stock-location UI filter, and
 * disables that filter when multiple locations aren't available. Once data exists, the title
 * includes the location name. Each row shows the display name and order number, and a click opens
 * MaterialOrderDetailsActivity with the order's server id.
 */
package com.mibetro.corrigonet.ui.materialorders;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.localization.LS;
import com.mibetro.common.messages.SimpleOnlineListMessage;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.activities.lists.OnlineSelectionListModel;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.controls.FieldFactory;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MibetroActivity;
import com.mibetro.common.ui.core.SimpleTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.filters.filters.DataFilterByParentId;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGenerator;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataHolder;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataSource;
import com.mibetro.common.ui.datasources.list.DataFiltersContainer;
import com.mibetro.common.ui.datasources.list.SearchOnlineListDataSource;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.common.utils.IdAndName;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.materialorders.MaterialOrder;
import com.mibetro.corrigonet.ui.filters.OnlineFiltersFactory;

import java.util.Arrays;

/**
 * Model of the screen with the list of {@link MaterialOrder material orders}.
 */
public class MaterialOrdersListModel extends OnlineSelectionListModel<MaterialOrder, MaterialOrdersListModel.DataHolder> {
	private MaterialOrdersListModel(ParcelReader in) {
		super(in);
	}

	public MaterialOrdersListModel() {
		// Places the UI filters after the list and labels the model with the material orders
		// string resource.
		super(UIFiltersPosition.AFTER_LIST, LS.fromResId(R.string.Home_CellTitle_MaterialOrders));
	}

	@Override
	protected SearchOnlineListDataSource<MaterialOrder, ? extends DataHolder> createDataSource() {
		return new MaterialOrdersListModel.DataSource();
	}

	@Override
	public TitleProvider<DataHolder> getListScreenTitleProvider() {
		// Without data the overload with no arguments gives the plain title. Once a DataHolder
		// exists, the title is formatted with its location name.
		return new SimpleTitleProvider<DataHolder>() {
			@Override
			protected LS getSimpleScreenTitle() {
				return LS.fromResId(R.string.Home_CellTitle_MaterialOrders);
			}

			@Override
			protected LS getSimpleScreenTitle(DataHolder data) {
				return LS.fromResId(R.string.Home_CellTitle_MaterialOrders1, data.getLocationName());
			}
		};
	}

	@Override
	public View createItemView(Context context, LayoutInflater layoutInflater) {
		// fillItemView casts the row view to DefaultFieldLayout, so the view created here has to
		// be one.
		return FieldFactory.getLabelAccentedField(context);
	}

	@Override
	public void fillItemView(View reusableView, MaterialOrder materialOrder, MibetroActivity activity) {
		DefaultFieldLayout layout = (DefaultFieldLayout) reusableView;
		layout.setLabel(materialOrder.getDisplayableName());
		layout.setValue(materialOrder.getOrderNumber());
		layout.setArrow(true);

	}

	/**
	 * Loads nothing itself. It captures the order and returns an action whose showUI starts the
	 * details screen on the given parent, and dataSourceLoadingContext and automaticallySelected
	 * are unused.
	 */
	@Override
	protected DelegatedUIAction<BaseActivity> handleClickInTask(final MaterialOrder materialOrder,
																DataSourceLoadingContext dataSourceLoadingContext,
																boolean automaticallySelected) throws Exception {
		return new DelegatedUIAction<BaseActivity>() {
			@Override
			public void showUI(BaseActivity parent) {
				Intent i = new Intent(parent, MaterialOrderDetailsActivity.class);
				// MaterialOrderDetailsActivity reads this value with getIntExtra, so it arrives
				// intact only when getServerId() yields an int.
				i.putExtra(MaterialOrderDetailsActivity.INTENT_ORDER_ID, materialOrder.getServerId());
				parent.startActivity(i);
			}
		};
	}

	@Override
	public boolean isRefreshMenuItem() {
		return true;
	}

	static class MaterialOrdersListMessage extends SimpleOnlineListMessage<MaterialOrder> {
		protected MaterialOrdersListMessage() {
			super("ol", MaterialOrder.class, "o");
		}

		private int _locationId;
		private String _locationName;
		private boolean _hasAccessToMultipleLocations;

		@Override
		public void handleCustomResponseAttributes(XmlResponseElement response) {
			super.handleCustomResponseAttributes(response);
			_locationId = response.getIntAttribute("xl");
			_locationName = response.getAttributeValue("l");
			_hasAccessToMultipleLocations = response.getBoolAttribute("m");
		}

		public int getLocationId() {
			return _locationId;
		}

		public String getLocationName() {
			return _locationName;
		}

		public boolean hasAccessToMultipleLocations() {
			return _hasAccessToMultipleLocations;
		}
	}

	public static class DataHolder extends BaseOnlineListDataHolder<MaterialOrder> {
		private int _locationId;
		private String _locationName;
		private boolean _hasAccessToMultipleLocations;

		public DataHolder() {
		}


		/**
		 * Copies the location fields as well, so a copied holder keeps the title data and filter
		 * state.
		 */
		public DataHolder(DataHolder dataHolder) {
			super(dataHolder);
			_locationId = dataHolder._locationId;
			_locationName = dataHolder._locationName;
			_hasAccessToMultipleLocations = dataHolder._hasAccessToMultipleLocations;
		}


		/**
		 * Reads the superclass data, then the int, string and bool in the same order writeToParcel
		 * writes them; changing one side means changing the other.
		 */
		public DataHolder(ParcelReader in) {
			super(in);
			_locationId = in.readInt();
			_locationName = in.readString();
			_hasAccessToMultipleLocations = in.readBool();
		}


		@Override
		public void writeToParcel(ParcelWriter dest) {
			super.writeToParcel(dest);
			dest.writeInt(_locationId);
			dest.writeString(_locationName);
			dest.writeBool(_hasAccessToMultipleLocations);
		}


		public String getLocationName() {
			return _locationName;
		}

	}

	static class DataSource extends BaseOnlineListDataSource<MaterialOrder, MaterialOrdersListMessage, DataHolder> {
		/**
		 * Kept from createUiFilters so that each response can update the filter. It is set only
		 * there, and onHandleResponse dereferences it.
		 */
		private DataFilterByParentId<?, OnlineFilterGenerator> _filterByStockLocation;

		public DataSource() {
		}


		private DataSource(ParcelReader in) {
			super(in);
		}

		@Override
		protected MaterialOrdersListMessage createMessage() {
			return new MaterialOrdersListMessage();
		}

		@Override
		protected void onHandleResponse(DataHolder newDataHolder,
										DataHolder oldDataHolder,
										BaseContext context,
										MaterialOrdersListMessage message) {
			super.onHandleResponse(newDataHolder, oldDataHolder, context, message);
			newDataHolder._locationId = message.getLocationId();
			newDataHolder._locationName = message.getLocationName();
			newDataHolder._hasAccessToMultipleLocations = message.hasAccessToMultipleLocations();
			// Selects the location the server answered with. For example, id 7 named "Main"
			// becomes IdAndName(7, "Main") in the filter.
			_filterByStockLocation.getDataHolder()
					.setCurrentSelection(new IdAndName(newDataHolder._locationId, LS.fromString(newDataHolder._locationName)));
			// A false multiple-location flag disables the filter, so the user cannot switch
			// location; a true flag leaves it enabled.
			_filterByStockLocation.setDisabledByServer(!newDataHolder._hasAccessToMultipleLocations);
		}

		@SuppressWarnings({"unchecked"})
		@Override
		protected DataFiltersContainer<OnlineFilterGenerator> createUiFilters() {
			_filterByStockLocation = OnlineFiltersFactory.createFilterByStockLocation();
			return new DataFiltersContainer(Arrays.asList(_filterByStockLocation));
		}

		@Override
		protected DataHolder createEmptyDataHolder() {
			return new DataHolder();
		}
	}
}
