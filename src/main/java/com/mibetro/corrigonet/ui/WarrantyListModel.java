/*
 * Lists the warranties of one asset and opens the details screen for the chosen one. The model is
 * built from an AssetInfo and creates a WarrantyListDataSource for the asset id. That source
 * issues a WarrantyListMessage asking for the asset's warranties with the ACTIVE status code. Each
 * row shows name, end date and warrantor, and a click wraps the item in an intent for
 * WarrantyDetailsActivity. Auto-select of a single item is switched on. The asset info and asset
 * id are parcelled alongside base state.
 */
package com.mibetro.corrigonet.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.localization.LS;
import com.mibetro.common.messages.SimpleOnlineListMessage;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.activities.lists.OnlineSelectionListModel;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MibetroActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataSourceWithSimpleDataHolder;
import com.mibetro.common.ui.datasources.list.SearchOnlineListDataSource;
import com.mibetro.common.ui.datasources.list.SimpleOnlineListDataHolder;
import com.mibetro.common.ui.delegatedactions.ActivityIntentWrapper;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.wo.WarrantyListObject;

public class WarrantyListModel extends
		OnlineSelectionListModel<WarrantyListObject, SimpleOnlineListDataHolder<WarrantyListObject>> {

	/**
	 * Set by the AssetInfo constructor or by readFromParcelImpl; the ParcelReader constructor does
	 * not assign it itself.
	 */
	private AssetInfo _assetInfo;

	public WarrantyListModel(final ParcelReader in) {
		super(in);
	}

	public WarrantyListModel(final AssetInfo assetInfo) {
		// The title is formatted with the asset name, so assetInfo must not be null.
		super(UIFiltersPosition.INLINE, LS.fromResId(R.string.Warranty_ScrTitle_AssetWarranties_1, assetInfo.getAssetName()));
		_assetInfo = assetInfo;
	}

	@Override
	protected SearchOnlineListDataSource<WarrantyListObject, ? extends SimpleOnlineListDataHolder<WarrantyListObject>> createDataSource() {
		// Only the asset id reaches the data source; the name is used solely for the title.
		return new WarrantyListModel.WarrantyListDataSource(_assetInfo.getAssetId());
	}

	@Override
	public View createItemView(final Context context, final LayoutInflater layoutInflater) {
		// Inflated with a null parent, so the inflater does not apply the item root's layout
		// params.
		return layoutInflater.inflate(R.layout.warranty_list_item, null);
	}

	@Override
	public void fillItemView(final View convertView, final WarrantyListObject warrantyListObject,
			final MibetroActivity activity) {
		final TextView title = (TextView) convertView.findViewById(R.id.warranty_item_title);
		final TextView date = (TextView) convertView.findViewById(R.id.warranty_item_date);
		final TextView customer = (TextView) convertView.findViewById(R.id.warranty_item_customer);

		// Views are looked up on each fill rather than cached on the row.
		title.setText(activity.getString(warrantyListObject.getDisplayableName()));
		date.setText(activity.getString(DateTools.formatDate(warrantyListObject.getDateEnds())));
		customer.setText(warrantyListObject.getWarrantor());
	}

	@Override
	protected DelegatedUIAction<BaseActivity> handleClickInTask(final WarrantyListObject itemAsWarrantyList,
			final DataSourceLoadingContext loadingContext, final boolean wasAutoSelected) throws Exception {
		final Intent intent = new Intent();
		// The whole list object is passed, though WarrantyDetailsActivity reads only its server id
		// to load the details.
		IntentHelper.putExtra(intent, WarrantyDetailsActivity.INTENT_WARRANTY_LIST_OBJECT, itemAsWarrantyList);
		return new ActivityIntentWrapper(intent, WarrantyDetailsActivity.class);
	}

	@Override
	public boolean isAutoSelectSingleItem() {
		return true;
	}

	@Override
	protected LS getNoDataText() {
		return LS.fromResId(R.string.Warranty_Value_NoWarranties);
	}

	@Override
	protected void writeToParcelImpl(final ParcelWriter writer) {
		super.writeToParcelImpl(writer);
		// Base state first, then the asset info; readFromParcelImpl reads them back in the same
		// order.
		writer.writeMibetroParcelable(_assetInfo);
	}

	@Override
	protected void readFromParcelImpl(final ParcelReader reader) {
		super.readFromParcelImpl(reader);
		_assetInfo = (AssetInfo) reader.readMibetroParcelable();
	}

	/**
	 * Passes tag "aw", the item class and "w" to the base list message, and adds the asset id.
	 */
	public static class WarrantyListMessage extends SimpleOnlineListMessage<WarrantyListObject> {

		private final int _assetId;

		public WarrantyListMessage(final int assetId) {
			super("aw", WarrantyListObject.class, "w");
			this._assetId = assetId;
		}

		@Override
		public void fillRequest(final XmlRequest xmlRequest) {
			super.fillRequest(xmlRequest);
			xmlRequest.attribute("id", this._assetId);
			xmlRequest.attributeRequestVersion(2);
			// Only warranties with the ACTIVE status code are requested, so other statuses never
			// reach the list.
			xmlRequest.attribute("s", WarrantyListObject.WarrantyStatus.ACTIVE.getStatusCode());
		}

	}

	public static class WarrantyListDataSource extends BaseOnlineListDataSourceWithSimpleDataHolder<WarrantyListObject, WarrantyListMessage> {

		private final int _assetId;

		public WarrantyListDataSource(final ParcelReader reader) {
			super(reader);
			this._assetId = reader.readInt();
		}

		/**
		 * Used for a fresh list; the parcel constructor restores the same id with readInt right
		 * after super(reader).
		 */
		public WarrantyListDataSource(final int assetId) {
			this._assetId = assetId;
		}

		@Override
		protected WarrantyListMessage createMessage() {
			return new WarrantyListMessage(_assetId);
		}

		@Override
		protected void writeToParcelBeforeFilter(final ParcelWriter writer) {
			super.writeToParcelBeforeFilter(writer);
			// The asset id is written after the base data, where the parcel constructor expects
			// it.
			writer.writeInt(this._assetId);
		}
	}

}
