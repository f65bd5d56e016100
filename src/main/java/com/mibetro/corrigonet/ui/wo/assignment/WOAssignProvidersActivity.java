/*
 * Shows an online, filterable list of providers for one work order and reassigns the order to the
 * provider the user taps. init reads the zip code and the work-order id from the launching intent,
 * and createDataSource reads both later. DataSource limits results by the order and by
 * connectivity through permanent filters, and adds zip-code, service and instant-search filters in
 * the UI. A tap on a row or on the "unassigned" field runs a background save. The activity then
 * offers SendDialog if the order can be sent to the provider, or else finishes back to the details
 * screen.
 */
package com.mibetro.corrigonet.ui.wo.assignment;

import android.content.Intent;
import android.view.View;

import com.mibetro.common.filters.MessageFilter;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.storage.StorageId;
import com.mibetro.common.ui.activities.lists.BaseFilteredListActivity;
import com.mibetro.common.ui.asynctask.AsyncTaskKind;
import com.mibetro.common.ui.asynctask.SimpleAsyncTask;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.ActivityAction;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.filters.DataFilterImpl;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGenerator;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataSourceWithSimpleDataHolder;
import com.mibetro.common.ui.datasources.list.DataFiltersContainer;
import com.mibetro.common.ui.datasources.list.SimpleOnlineListDataHolder;
import com.mibetro.common.ui.delegatedactions.BaseSimpleTargetNavigation;
import com.mibetro.common.ui.delegatedactions.CompoundNavigation;
import com.mibetro.common.ui.delegatedactions.SimpleBackTargetNavigation;
import com.mibetro.common.ui.dialogs.DialogButton;
import com.mibetro.common.ui.dialogs.PersistentAlertDialog;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.filters.KnownFiltersFactory;
import com.mibetro.corrigonet.ui.RequestCodes;
import com.mibetro.corrigonet.ui.filters.OnlineFiltersFactory;
import com.mibetro.corrigonet.ui.wo.WODetailsActivity;
import com.mibetro.corrigonet.wo.OnlineProviderListMessage;
import com.mibetro.corrigonet.wo.Provider;
import com.mibetro.corrigonet.wo.WorkOrder;

import java.util.Arrays;
import java.util.List;

public class WOAssignProvidersActivity extends
	    BaseFilteredListActivity<Provider,
		WOAssignProvidersActivity.DataSource, SimpleOnlineListDataHolder<Provider>> {

	public static final String INTENT_ZIP_CODE = "zipCode";

	/**
	 * Request code used when the settings screen is started for a result from the options menu.
	 */
	private static final int WON_PROVIDERS_SEARCH_SETTINGS = RequestCodes.WON_PROVIDERS_SEARCH_SETTINGS;

	private String _zipCode;
	private DefaultFieldLayout _unassigned;

	/**
	 * Work order being reassigned, taken from the intent in init. It drives the tabs, the
	 * permanent filters, the assignment call and the send navigation.
	 */
	private StorageId _woStorageId;

	public WOAssignProvidersActivity() {
		super(R.layout.wo_assign_list);
	}

	@Override
	protected void init(Intent intent) {
		super.init(intent);
		// Both fields must be set here, because createDataSource and createUI read them.
		_zipCode = intent.getStringExtra(INTENT_ZIP_CODE);
		_woStorageId = IntentHelper.getWoId(intent);
	}

	@Override
	protected void createUI() {
		super.createUI();
		WOAssignHelper.initTabs(this, _woStorageId, WOAssignHelper.WOAssignmentTab.PROVIDERS);

		// Fixed field outside the list that assigns the order to no provider.
		_unassigned = (DefaultFieldLayout) findViewById(R.id.unassigned);
	}

	@Override
	protected StaticTitleProvider getTitleProvider() {
		return StaticTitleProvider.fromResId(R.string.Wo_ScrTitle_ReassignToProvider);
	}

	@Override
	protected DataSource createDataSource(Intent intent) {
		DataSource dataSource = new DataSource(_zipCode);
		// The list is limited to providers for this work order and to connected providers. The
		// cast gives Arrays.asList the common element type MessageFilter.
		dataSource.setPermanentFilters(Arrays.asList(
				(MessageFilter) KnownFiltersFactory.providersByWOId(_woStorageId),
				KnownFiltersFactory.providersByConnectivity()));
		return dataSource;
	}

	@Override
	protected void onFillUI(
			SimpleOnlineListDataHolder<Provider> dataHolder) {
		super.onFillUI(dataHolder);

		// The order is looked up again on every fill, so the field's visibility follows the
		// order's current state.
		WorkOrder wo = getContext().getWorkOrderManager().getAnyWoByStorageId(_woStorageId);

		// GONE removes the field from the layout, not just from view, when the order cannot be
		// made unassigned.
		_unassigned.setVisibility(wo.canMakeUnassigned(getContext()) ? View.VISIBLE : View.GONE);
		_unassigned.applyLabelOnlyStyle();

		_unassigned.setOnClickListenerAndArrow(new SafeClickListener() {
			@Override
			protected void handle() {
				// A synthetic provider with a localized label takes the same assign path as a list
				// row.
				assign(Provider.createUnassignedProvider(getString(R.string.Wo_CellValue_Unassigned)));
			}
		});
	}

	@Override
	public void fillItemView(View reusableView,
	    Provider provider) {
		super.fillItemView(reusableView, provider);

		final DefaultFieldLayout layout = (DefaultFieldLayout)reusableView;
		layout.setLabel(provider.getDisplayableName());
		layout.setLabelAndSmallValueWeights();
		// Rows are reused views, so unassigned providers get an empty string to clear any count
		// left from a previous row.
		layout.setValue(provider.isAssigned() ? String.valueOf(provider.getCount()) : "");
		layout.setArrow(true);
	}

	@Override
	protected void onClick(final Provider record) {
		assign(record);
	}

	/**
	 * Saves the assignment on a background task. handleResult then chooses between offering to
	 * send and going back to details.
	 */
	private void assign(final Provider record) {
		executeTask(new SimpleAsyncTask(AsyncTaskKind.SAVE) {
			@Override
			protected void makeBackgroundJobImpl() throws Exception {
				getContext().getWorkOrderManager().assignWO(_woStorageId, record, 0);
			}

			@Override
			protected void handleResult(BaseActivity activity) {
				// The order is reloaded after the save, so canSendToProvider sees the new
				// assignment.
				WorkOrder wo = getContext().getWorkOrderManager().getAnyWoByStorageId(_woStorageId);
				if (wo.canSendToProvider()) {
					showDialog(new SendDialog());
				} else {
					// Finishes with a navigation result aimed at WODetailsActivity.
					activity.finishWithResultAction(new SimpleBackTargetNavigation(WODetailsActivity.class));
				}
			}
		});
	}

	@Override
	protected void onCreateOptionsMenu(MenuBuilder menuBuilder) {
		super.onCreateOptionsMenu(menuBuilder);
		menuBuilder.add(R.string.Cmn_Btn_Settings, R.drawable.ic_settings, new ActivityAction<BaseActivity>() {
			public void onAction(BaseActivity activity) {
				final Intent i = new Intent(activity, WOAssignSettingsActivity.class);
				activity.startActivityForResult(i, WON_PROVIDERS_SEARCH_SETTINGS);
			}
		});
	}

	/**
	 * Parcelable navigation result whose target is WODetailsActivity. Its forward step opens
	 * SendWOActivity for the stored order.
	 */
	public static class SendWONavigation extends BaseSimpleTargetNavigation {
		private final StorageId _woId;
		public SendWONavigation(StorageId woId) {
			super(WODetailsActivity.class);
			_woId = woId;
		}

		public SendWONavigation(ParcelReader in) {
			super(in);
			// The read order must match writeToParcel: base state first, then the order id.
			_woId = (StorageId) in.readSerializable();
		}

		@Override
		public void writeToParcel(ParcelWriter dest) {
			super.writeToParcel(dest);
			dest.writeSerializable(_woId);
		}

		@Override
		public CompoundNavigation.NavigationKind doForwardNavigation(
				BaseActivity parent) {
			// The order id travels to SendWOActivity through the intent.
			Intent i = new Intent(parent, SendWOActivity.class);
			IntentHelper.putWoId(i, _woId);
			parent.startActivity(i);
			return CompoundNavigation.NavigationKind.ForwardNavigationDone;
		}
	}

	/**
	 * Persistent confirm dialog after a save whose order can be sent. Send finishes the activity
	 * with SendWONavigation, and the second button is the shared cancel-and-finish button. The
	 * ParcelReader constructor restores the dialog.
	 */
	static class SendDialog extends PersistentAlertDialog<WOAssignProvidersActivity> {
		@SuppressWarnings({"UnusedDeclaration"})
		public SendDialog() {
			super(R.string.WON_DlgTitle_SendWo, LS.fromResId(R.string.WON_DlgMsg_SendToProvider));
		}

		@SuppressWarnings({"UnusedDeclaration"})
		public SendDialog(ParcelReader in) {
			super(in);
		}

		@Override
		protected void createDialogButtons(
				List<DialogButton<? super WOAssignProvidersActivity>> dialogButtons) {
			dialogButtons.add(new DialogButton<>(R.string.WON_Btn_Send, new DialogButton.OnDialogButtonClickListener<WOAssignProvidersActivity>() {
				public void onClick(WOAssignProvidersActivity activity) {
					// The listener receives the activity as a parameter and reads its private
					// order id, which the nested class can do.
					activity.finishWithResultAction(new SendWONavigation(activity._woStorageId));
				}
			}));
			dialogButtons.add(DialogButton.FINISH_CANCEL);
		}
	}

	/**
	 * Fetches providers with OnlineProviderListMessage. It keeps the zip code across parceling so
	 * the zip-code filter can be rebuilt.
	 */
	public static class DataSource extends BaseOnlineListDataSourceWithSimpleDataHolder<Provider, OnlineProviderListMessage> {
		private final String _zipCode;

		private DataSource(ParcelReader in) {
			super(in);
			// Must be read right after super(in), matching the position where
			// writeToParcelBeforeFilter writes it.
			_zipCode = in.readString();
		}

		public DataSource(String zipCode) {
			super();
			_zipCode = zipCode;
		}

		@Override
		protected OnlineProviderListMessage createMessage() {
			return new OnlineProviderListMessage();
		}

		@Override
		protected DataFiltersContainer<OnlineFilterGenerator> createUiFilters() {
			// Zip-code and service filters are shown in the UI. The search box matches on the
			// provider search-pattern attribute.
			final List<DataFilterImpl<?, OnlineFilterGenerator>> dataFilters = Arrays.asList(
					OnlineFiltersFactory.createFilterByZipCode(_zipCode),
					OnlineFiltersFactory.createFilterByWonService()
			);
			return new DataFiltersContainer<>(dataFilters, OnlineFiltersFactory.createInstantSearchFilter(KnownFiltersFactory.PROVIDER_SEARCH_PATTERN_XML_ATTRIBUTE));
		}

		@Override
		protected void writeToParcelBeforeFilter(ParcelWriter dest) {
			super.writeToParcelBeforeFilter(dest);
			// Written after the base's pre-filter data. The ParcelReader constructor reads it in
			// the same position.
			dest.writeString(_zipCode);
		}
	}
}
