/*
 * Builds the data filters used for online list searches. Each filter pairs a localized title with
 * a short attribute name, and with either a static-data model, a parent-id editor or a dedicated
 * filter class. Most factory methods delegate to helpers inherited from the common base factory.
 * The parent-id filters get a nested editor whose intent opens the list activity where a parent is
 * chosen. The team editor carries a work order storage id and parcels it after the base state so
 * that it can be rebuilt from a ParcelReader.
 */
package com.mibetro.corrigonet.ui.filters;

import android.content.Context;
import android.content.Intent;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.storage.StorageId;
import com.mibetro.common.ui.datasources.filters.CommonOnlineFiltersFactory;
import com.mibetro.common.ui.datasources.filters.DataFilterImpl;
import com.mibetro.common.ui.datasources.filters.filters.DataFilterByParentId;
import com.mibetro.common.ui.datasources.filters.filters.DataFilterByStaticData;
import com.mibetro.common.ui.datasources.filters.filters.StaticDataFilterModel;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGenerator;
import com.mibetro.common.ui.filters.SimpleUIFilterEditorByServerParentId;
import com.mibetro.common.ui.filters.UIFilterByParentServerId;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.action.Action;
import com.mibetro.corrigonet.filters.KnownFiltersFactory;
import com.mibetro.corrigonet.staticdata.Priority;
import com.mibetro.corrigonet.staticdata.Specialty;
import com.mibetro.corrigonet.staticdata.StaticDataManager;
import com.mibetro.corrigonet.staticdata.WONService;
import com.mibetro.corrigonet.ui.filters.accesslevel.StockLocationAccessLevelDataFilter;
import com.mibetro.corrigonet.ui.filters.pricelisttype.PriceListTypeDataFilter;
import com.mibetro.corrigonet.ui.filters.zipcode.ZipCodeRadiusDataFilter;
import com.mibetro.corrigonet.ui.materialorders.StockLocationListActivity;
import com.mibetro.corrigonet.ui.wo.assignment.WOAssignTeamListActivity;

public class OnlineFiltersFactory extends CommonOnlineFiltersFactory {
	/**
	 * Both assignee filters use the "e" attribute and differ only in their title resource.
	 */
	private static DataFilterImpl<?, OnlineFilterGenerator> createFilterByAssignee(boolean isProvider) {
		return createNameFilter(LS.fromResId(isProvider ? R.string.Filter_Title_Provider : R.string.Filter_Title_Tech), "e");
	}

	public static DataFilterImpl<?, OnlineFilterGenerator> createFilterByAssignedEmployee() {
		return createFilterByAssignee(false);
	}

	public static DataFilterImpl<?, OnlineFilterGenerator> createFilterByAssignedProvider() {
		return createFilterByAssignee(true);
	}

	public static StockLocationAccessLevelDataFilter createStockLocationAccessLevelFilter() {
		return new StockLocationAccessLevelDataFilter();
	}

	/**
	 * The given zip code goes straight into the radius filter; nothing here checks it.
	 */
	public static DataFilterImpl<?, OnlineFilterGenerator> createFilterByZipCode(String zipCode) {
		return new ZipCodeRadiusDataFilter(zipCode);
	}

	public static PriceListTypeDataFilter createPriceListTypeFilter() {
		return new PriceListTypeDataFilter();
	}

	/**
	 * Takes the attribute name from KnownFiltersFactory rather than a literal, and pairs it with
	 * an editor whose intent opens the stock location list.
	 */
	public static DataFilterByParentId<?, OnlineFilterGenerator> createFilterByStockLocation() {
		final SimpleUIFilterEditorByServerParentId filterEditor = new UIFilterByStockLocationEditor();
		return OnlineFiltersFactory.createFilterByParentId(LS.fromResId(R.string.Filter_Title_StockLocation), KnownFiltersFactory.STOCK_LOCATION_XML_ATTRIBUTE, filterEditor);
	}

	/**
	 * Priorities are sorted by id, while the other static-data models here are built without a
	 * sort argument.
	 */
	public static DataFilterImpl<?, OnlineFilterGenerator> createFilterByPriority() {
		return createStaticDataFilter(LS.fromResId(R.string.Filter_Title_Priority), "p",
				new StaticDataFilterModel<Priority>(Priority.class, StaticDataManager.SortBy.Id));
	}

	/**
	 * Shared by both specialty filters, which differ only in attribute name: "sp" for the Owl list
	 * and "xsp" for employees.
	 */
	private static DataFilterByStaticData<Specialty, OnlineFilterGenerator> createFilterBySpecialty(String attrName) {
		return createStaticDataFilter(LS.fromResId(R.string.Filter_Title_Specialty), attrName,
				new StaticDataFilterModel<Specialty>(Specialty.class));
	}

	public static DataFilterImpl<?, OnlineFilterGenerator> createFilterBySpecialtyForOwl() {
		return createFilterBySpecialty("sp");
	}

	public static DataFilterByStaticData<Specialty, OnlineFilterGenerator> createFilterBySpecialtyForEmployees() {
		return createFilterBySpecialty("xsp");
	}

	public static DataFilterImpl<?, OnlineFilterGenerator> createFilterByWonService() {
		return createStaticDataFilter(LS.fromResId(R.string.Filter_Title_Trade), "xn", new StaticDataFilterModel<WONService>(WONService.class));
	}

	/**
	 * Unlike the other static-data filters, this model depends on the action, and the action's
	 * request type decides which reasons are listed.
	 */
	public static DataFilterImpl<?, OnlineFilterGenerator> createFilterByActionReason(Action action) {
		return createStaticDataFilter(LS.fromResId(R.string.Wo_Title_Reason), "ar", new ActionReasonFilterModel(action));
	}

	/**
	 * The work order id is passed into the editor so that the team list it opens receives that
	 * work order.
	 */
	public static DataFilterByParentId<?, OnlineFilterGenerator> createFilterByTeam(StorageId woStorageId) {
		final SimpleUIFilterEditorByServerParentId filterEditor = new UIFilterByTeamEditor(woStorageId);
		return createFilterByParentId(LS.fromResId(R.string.Filter_Title_Team), KnownFiltersFactory.TEAM_XML_ATTRIBUTE, filterEditor);
	}

	/**
	 * Holds no fields of its own, so the ParcelReader constructor reads nothing and writeToParcel
	 * is inherited unchanged.
	 */
	private static class UIFilterByStockLocationEditor extends SimpleUIFilterEditorByServerParentId {
		public UIFilterByStockLocationEditor() {
		}

		public UIFilterByStockLocationEditor(ParcelReader in) {
		}

		@Override
		public Intent createEditIntent(UIFilterByParentServerId filter, Context context) {
			return new Intent(context, StockLocationListActivity.class);
		}
	}

	/**
	 * Holds the work order id that is handed to the team list activity; it is written with
	 * writeSerializable and restored with readSerializable.
	 */
	private static class UIFilterByTeamEditor extends SimpleUIFilterEditorByServerParentId {
		private StorageId _woStorageId;

		public UIFilterByTeamEditor(ParcelReader in) {
			_woStorageId = (StorageId) in.readSerializable();
		}

		public UIFilterByTeamEditor(StorageId woStorageId) {
			_woStorageId = woStorageId;
		}

		@Override
		public Intent createEditIntent(UIFilterByParentServerId filter, Context context) {
			// IntentHelper puts the work order id into the intent so the team list activity
			// receives it.
			final Intent i = new Intent(context, WOAssignTeamListActivity.class);
			IntentHelper.putWoId(i, _woStorageId);
			return i;
		}

		@Override
		public void writeToParcel(ParcelWriter dest) {
			super.writeToParcel(dest);
			dest.writeSerializable(_woStorageId);
		}
	}
}
