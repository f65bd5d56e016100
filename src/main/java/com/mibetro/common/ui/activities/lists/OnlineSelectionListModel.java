/*
 * Describes a filterable online selection list that can be parceled and passed between the list
 * and filters activities. It holds the filter position, the two screen titles and a data source
 * that is created on first use. The position drives the flow: BEFORE_LIST opens the filters screen
 * first and, by default, auto-selects a lone result; AFTER_LIST adds a menu item that opens
 * filters; INLINE embeds them in the list. Subclasses supply the data source, item views and click
 * handling, which runs in a background task. Filter state is saved in user settings under a key
 * built from the class name.
 */
package com.mibetro.common.ui.activities.lists;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.settings.UserSettingsManager;
import com.mibetro.common.ui.CommonRequestCodes;
import com.mibetro.common.ui.asynctask.DeletegatedUIActionAsyncTask;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MibetroActivity;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.filters.DataFilter;
import com.mibetro.common.ui.datasources.list.OnlineListDataHolder;
import com.mibetro.common.ui.datasources.list.SearchOnlineListDataSource;
import com.mibetro.common.ui.delegatedactions.ActivityIntentWrapper;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.common.ui.filters.UIFiltersList;
import com.mibetro.corrigonet.MibetroContext;

import java.util.List;

/**
 * Class serves by 2 activities shared data - for main list item data source and item itself
 */
public abstract  class OnlineSelectionListModel<T, DataHolderT extends OnlineListDataHolder<T>> implements MibetroParcelable {

	/**
	 * Extra key used both in intents and in saved activity state for the model.
	 */
	public static final String INTENT_LIST_MODEL = "listModel";
	private static final String SETTING_KEY_PREFIX = "__ui_filter__";

	public static final int REQUEST_CODE_LIST = CommonRequestCodes.ONLINE_SELECTION_LIST_MODEL_LIST;
	public static final int REQUEST_CODE_FILTER = CommonRequestCodes.ONLINE_SELECTION_LIST_MODEL_FILTER;

	public enum UIFiltersPosition {
		INLINE, BEFORE_LIST, AFTER_LIST
	}
	/**
	 * Log tag taken from the concrete subclass name.
	 */
	protected final String TAG = getClass().getSimpleName();

	private UIFiltersPosition _filterPosition;
	private LS _listScreenTitle = null;
	private LS _filterScreenTitle = null;
	private SearchOnlineListDataSource<T, ? extends DataHolderT> _dataSource;

	protected OnlineSelectionListModel() {}

	protected OnlineSelectionListModel(ParcelReader in) {
		// The read order must match writeToParcel: position, filter title, list title, data
		// source, then subclass fields. The filter title comes before the list title here, the
		// reverse of the constructor's order.
		_filterPosition = (UIFiltersPosition)in.readSerializable();
		_filterScreenTitle = (LS)in.readSerializable();
		_listScreenTitle = (LS)in.readSerializable();
		_dataSource = (SearchOnlineListDataSource)in.readMibetroParcelable();
		readFromParcelImpl(in);
	}

	protected OnlineSelectionListModel(UIFiltersPosition filterPosition,
									   LS listScreenTitle,
									   LS filterScreenTitle,
									   SearchOnlineListDataSource<T, DataHolderT> dataSource) {
		_filterPosition = filterPosition;
		_listScreenTitle = listScreenTitle;
		_filterScreenTitle = filterScreenTitle;
		_dataSource = dataSource;
	}

	protected OnlineSelectionListModel(UIFiltersPosition filterPosition, LS listScreenTitle) {
		this(filterPosition, listScreenTitle, null, null);
	}

	protected OnlineSelectionListModel(UIFiltersPosition filterPosition, LS listScreenTitle,
									   LS filterScreenTitle) {
		this(filterPosition, listScreenTitle, filterScreenTitle, null);
	}

	/**
	 * Called only by getDataSource, when no data source has been set or read.
	 */
	protected abstract SearchOnlineListDataSource<T, ? extends DataHolderT> createDataSource();

	public void onListActivityInit(MibetroContext context) {}

	public UIFiltersList createFiltersContainer() {
		UIFiltersList uiFilters = new UIFiltersList();
		// One UI control per data filter. With BEFORE_LIST the controls are told to enforce a
		// non-empty filter.
		for (DataFilter<?> dataFilter : getDataSource().getUiFilters().getAllFilters()) {
			uiFilters.addFilter(dataFilter.createUIFilter());
		}
		uiFilters.setEnforceNonEmpty(isFilterBeforeList());
		return uiFilters;
	}

	protected String getStateSettingKey() {
		// Defaults to the concrete class name, so each subclass has its own settings entry.
		return getClass().getName();
	}

	public final String getDecoratedSettingKey() {
		String keyPart = getStateSettingKey();
		// For example, a model class com.x.MyModel gives "__ui_filter__com.x.MyModel". An override
		// that returns null or empty gives null.
		return Tools.isEmpty(keyPart) ? null : SETTING_KEY_PREFIX + keyPart;
	}

	public abstract View createItemView(Context context, LayoutInflater inflater);

	public abstract void fillItemView(final View itemView, final T item, final MibetroActivity context);

	public final void onApplyFilters(final ActivityWithDataHolder<?,?,?> caller) {
		// Filters go to settings before either branch. In BEFORE_LIST the caller is marked clean
		// and the list is opened. Otherwise this model is returned to the list activity, which
		// installs its data source.
		saveFiltersToSettings(caller.getContext().getUserSettingsManager());
		if (isFilterBeforeList()) {
			caller.markAsClean();
			showListActivity(caller);
		} else {
			Intent intent = new Intent();
			IntentHelper.putExtra(intent, INTENT_LIST_MODEL, this);
			caller.finishWithOK(intent);
		}
	}

	final ActivityIntentWrapper listActivityIntentWrapper() {
		Intent intent = new Intent();
		IntentHelper.putExtra(intent, INTENT_LIST_MODEL, this);
		// Both wrappers put this model in a new intent under INTENT_LIST_MODEL with a request code
		// that tells the two screens' results apart.
		return new ActivityIntentWrapper(intent, OnlineListWithModelActivity.class, REQUEST_CODE_LIST);
	}

	final ActivityIntentWrapper filterActivityIntentWrapper() {
		Intent intent = new Intent();
		IntentHelper.putExtra(intent, INTENT_LIST_MODEL, this);
		return new ActivityIntentWrapper(intent, OnlineListWithModelFiltersActivity.class, REQUEST_CODE_FILTER);
	}

	final void showListActivity(final BaseActivity caller) {
		// Auto-select may load data, so it runs as a background task that returns the UI action to
		// perform.
		if (isAutoSelectSingleItem()) {
			caller.executeTask(new DeletegatedUIActionAsyncTask() {
				@Override
				protected DelegatedUIAction<BaseActivity> makeBackgroundJob(
						DataSourceLoadingContext context) throws Exception {
					return createShowListActivityInTask(context);
				}

			});
		} else {
			listActivityIntentWrapper().showUI(caller);
		}
	}

	public final DelegatedUIAction<BaseActivity> createShowListActivityInTask(
			final DataSourceLoadingContext context) throws Exception {
		// Loads the data source. Exactly one record is selected directly with isAutoSelect true.
		// Any other count, such as 0 or 5, opens the list.
		if (!isAutoSelectSingleItem()) {
			return listActivityIntentWrapper();
		} else {
			SearchOnlineListDataSource<T, ? extends OnlineListDataHolder<T>> ds = getDataSource();
			context.loadDataSource(ds, false);
			OnlineListDataHolder<T> dataHolder = ds.getDataHolder();
			if (dataHolder.getRecords().size() == 1) {
				return handleClickInTask(dataHolder.getRecords().get(0), context, true);
			} else {
				// For a paged source with more items, saved filters are restored, and the source
				// is reloaded only if any filter is then set, before the list opens.
				if (ds.isPaginationSupported() && dataHolder.hasMoreItems()) {
					// reload with the filters stored in settings, if any
					restoreFiltersFromSettings(context.getUserSettingsManager());
					if (!ds.getUiFilters().isEmpty()) {
						context.loadDataSource(ds, true);
					}
				}
				return listActivityIntentWrapper();
			}
		}
	}

	final void showFiltersActivity(final BaseActivity caller) {
		filterActivityIntentWrapper().showUI(caller);
	}

	public final ActivityIntentWrapper firstActivityIntentWrapper() {
		return isFilterBeforeList() ? filterActivityIntentWrapper() : listActivityIntentWrapper();
	}

	public final void showFirstActivity(final BaseActivity caller) {
		// Other positions go through showListActivity, which opens the list directly unless a
		// subclass turns on auto-select.
		if (isFilterBeforeList()) {
			ActivityIntentWrapper activityIntent = firstActivityIntentWrapper();
			activityIntent.showUI(caller);
		} else {
			showListActivity(caller);
		}
	}

	public final boolean isInlineFilters() {
		return UIFiltersPosition.INLINE == getFilterPosition();
	}

	public final boolean isFilterAfterList() {
		return UIFiltersPosition.AFTER_LIST == getFilterPosition();
	}

	public final boolean isFilterBeforeList() {
		return UIFiltersPosition.BEFORE_LIST == getFilterPosition();
	}

	public final UIFiltersPosition getFilterPosition() {
		return _filterPosition;
	}

	public final SearchOnlineListDataSource<T, ? extends DataHolderT> getDataSource() {
		// Created once on first use and then shared by every caller until setDataSource replaces
		// it.
		if (_dataSource == null) {
			_dataSource = createDataSource();
		}
		return _dataSource;
	}

	protected final void onClick(final BaseActivity activity, final T record) {
		// The selection runs in a background task; the action returned by handleClickInTask is
		// then carried out by the task.
		activity.executeTask(new DeletegatedUIActionAsyncTask() {
			@Override
			protected DelegatedUIAction<BaseActivity> makeBackgroundJob(DataSourceLoadingContext context) throws Exception {
				return handleClickInTask(record, context, false);
			}
		});
	}

	protected abstract DelegatedUIAction<BaseActivity> handleClickInTask(T selectedItem,
																		 DataSourceLoadingContext context, final boolean isAutoSelect) throws Exception;

	@Override
	public final void writeToParcel(ParcelWriter dest) {
		dest.writeSerializable(_filterPosition);
		dest.writeSerializable(_filterScreenTitle);
		dest.writeSerializable(_listScreenTitle);
		dest.writeMibetroParcelable(_dataSource);
		writeToParcelImpl(dest);
	}

	protected void writeToParcelImpl(ParcelWriter dest) {

	}

	protected void readFromParcelImpl(ParcelReader in) {

	}

	public final void saveFiltersToSettings(UserSettingsManager userSettingsManager) {
		if (shouldPersistFiltersStateInSettings()) {
			final String decoratedSettingKey = getDecoratedSettingKey();
			// Skipped when a subclass turns persistence off; the default keeps it on.
			getDataSource().getUiFilters().saveFiltersStateToSettings(userSettingsManager, decoratedSettingKey);
		}
	}

	public final boolean restoreFiltersFromSettings(UserSettingsManager userSettingsManager) {
		// Stays true when persistence is off, so callers treat "nothing to restore" as success.
		boolean result = true;
		if (shouldPersistFiltersStateInSettings()) {
			final String decoratedSettingKey = getDecoratedSettingKey();
			result = getDataSource().getUiFilters().restoreFiltersStateFromSettings(userSettingsManager,
					decoratedSettingKey);
		}
		return result;
	}

	protected boolean shouldPersistFiltersStateInSettings() {
		return true;
	}

	protected void createAdditionalFilterButtons(List<Button> buttons, BaseActivity activity) {}

	protected void onCreateListOptionsMenu(MibetroContext context, MenuBuilder menuBuilder) {}

	protected void onCreateFiltersOptionsMenu(MibetroContext context, MenuBuilder menuBuilder) {}

	public boolean handleListOkResult(BaseActivity activity, int requestCode, Intent data) {
		return false;
	}

	public boolean handleFiltersOkResult(BaseActivity activity, int requestCode, Intent data) {
		return false;
	}

	public  TitleProvider<? super DataHolderT> getListScreenTitleProvider() {
		return StaticTitleProvider.fromLS(_listScreenTitle);
	}

	public LS getFilterScreenTitle() {
		return _filterScreenTitle;
	}

	protected final boolean isListFiltered() {
		// The list counts as filtered when any UI filter of the data source is set.
		return !getDataSource().getUiFilters().isEmpty();
	}

	public boolean isRefreshMenuItem() {
		return false;
	}

	public boolean isAutoSelectSingleItem() {
		// By default only the BEFORE_LIST flow auto-selects a single result.
		return isFilterBeforeList();
	}

	public void setDataSource(
			SearchOnlineListDataSource<T, ? extends DataHolderT> dataSource) {
		_dataSource = dataSource;
	}

	protected LS getNoDataText() {
		// Null makes the list screen use its base empty-list text.
		return null;
	}

}
