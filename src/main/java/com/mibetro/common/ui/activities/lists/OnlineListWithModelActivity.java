/*
 * Shows a list screen whose behavior comes from an OnlineSelectionListModel taken from the
 * launching intent. The model supplies the data source, title, item views, click handling, extra
 * menu items and empty-list text. The activity keeps the model across saved state and writes the
 * model's filter state to user settings before loading and when filling the UI. A result from the
 * filters screen replaces the model and installs its data source. Other OK results go to the model
 * first and are otherwise passed back to this screen's caller.
 */
package com.mibetro.common.ui.activities.lists;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.messages.OnlineListDataObject;
import com.mibetro.common.serialization.BundleReader;
import com.mibetro.common.serialization.BundleWriter;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.list.OnlineListDataHolder;
import com.mibetro.common.ui.datasources.list.SearchOnlineListDataSource;
import com.mibetro.corrigonet.R;

public class OnlineListWithModelActivity<T extends OnlineListDataObject,
        DataHolderT extends OnlineListDataHolder<T>>
        extends BaseFilteredListActivity<T, SearchOnlineListDataSource<T, ? extends DataHolderT>, DataHolderT> {

    /**
     * Replaced on restore and after the filters screen returns, so other code should read it
     * through this field rather than cache it.
     */
    private OnlineSelectionListModel<T, DataHolderT> _listModel;
	/**
	 * Stays null unless the filters sit after the list; onPrepareOptionsMenu checks for that.
	 */
	private MenuItem _searchMenuItem = null;
    private TextView _partialResponseView;

    @Override
	protected void init(Intent intent) {
		super.init(intent);
		_listModel = IntentHelper.getParcelableExtra(intent, OnlineSelectionListModel.INTENT_LIST_MODEL);
		if (!_listModel.restoreFiltersFromSettings(getContext().getUserSettingsManager())) {
			// something went wrong - initialize model from parcel once again
			_listModel = IntentHelper.getParcelableExtra(intent, OnlineSelectionListModel.INTENT_LIST_MODEL);
		}
		// Hook that is empty in the base model; it runs once the final model instance is chosen.
		_listModel.onListActivityInit(getContext());
	}

    @Override
    protected boolean needShowDataSourceFiltersUI() {
        // Filter controls are embedded in the list only for the INLINE position.
        return _listModel.isInlineFilters();
    }

    @Override
	protected void saveDataState(BundleWriter state) {
		super.saveDataState(state);
		// Saved under the same key as the intent extra, so restoreDataState brings back the model
		// with its current filters instead of the one first passed in.
		state.putMibetroParcelable(OnlineSelectionListModel.INTENT_LIST_MODEL, _listModel);
	}

	@Override
	protected void restoreDataState(BundleReader state) {
		super.restoreDataState(state);
        _listModel = state.getMibetroParcelable(OnlineSelectionListModel.INTENT_LIST_MODEL);
    }

    @Override
    protected void createUI() {
        super.createUI();
        // Inflated with no parent and then added as a list header.
        _partialResponseView = (TextView)getLayoutInflater().inflate(R.layout.partial_data, null);
        addListHeaderView(_partialResponseView);
    }

    @Override
    protected void onFillUI(DataHolderT dataHolder) {
        // Filters are stored before the base class fills the list, so the settings match what is
        // shown.
        _listModel.saveFiltersToSettings(getContext().getUserSettingsManager());
        super.onFillUI(dataHolder);
        // Shown only when the holder is flagged as needing a further search and has at least one
        // record; for example, a flagged holder with 0 records hides it.
        _partialResponseView.setVisibility(dataHolder.isLastNeedsSearch() && dataHolder.getRecords().size()>0 ? View.VISIBLE : View.GONE);
    }

    @Override
	protected TitleProvider<? super DataHolderT> getTitleProvider() {
		return _listModel.getListScreenTitleProvider();
	}

	@Override
	protected SearchOnlineListDataSource<T, ? extends DataHolderT> createDataSource(Intent intent) {
		// Returns the model's own data source instance, so filter changes saved through the model
		// apply to what this list loads.
		return _listModel.getDataSource();
	}

	@Override
	public View createItemView(LayoutInflater inflater) {
		return _listModel.createItemView(this, getLayoutInflater());
	}

	@Override
	public void fillItemView(View itemView, T item) {
		_listModel.fillItemView(itemView, item, this);
	}

	@Override
	protected void prepareDataSourceForLoading(SearchOnlineListDataSource<T, ? extends DataHolderT> dataSource) {
		super.prepareDataSourceForLoading(dataSource);
		_listModel.saveFiltersToSettings(getContext().getUserSettingsManager());
	}

	@Override
	protected void onClick(T item) {
		_listModel.onClick(this, item);
	}

	@Override
	protected LS getNoDataText() {
		// Falls back to the base text when the model gives null or empty text, which is the
		// model's default.
		return Tools.isEmpty(_listModel.getNoDataText()) ? super.getNoDataText() : _listModel.getNoDataText();
	}

	@Override
	protected void onCreateOptionsMenu(MenuBuilder menuBuilder) {
		super.onCreateOptionsMenu(menuBuilder);
		if (_listModel.isRefreshMenuItem()) {
			menuBuilder.addRefreshMenuItem();
		}
		if (_listModel.isFilterAfterList()) {
			// The item's starting state reflects whether any filter is set.
			_searchMenuItem = menuBuilder.addFilterMenuItem(_listModel.isListFiltered());
		}
		_listModel.onCreateListOptionsMenu(getContext(), menuBuilder);
	}
	
	@Override
	public void onPrepareOptionsMenu(DataHolderT dataHolder) {
		super.onPrepareOptionsMenu(dataHolder);
		if (_searchMenuItem != null) {
			// Retitled each time the menu is prepared, so the title reflects filters changed on
			// the filters screen.
			_searchMenuItem.setTitle(MenuBuilder.getSearchTitleId(_listModel.isListFiltered()));
		}
	}

	@Override
	public boolean onSearchRequestedImpl() {
		// Returns true, meaning the search request was handled, only for the AFTER_LIST position,
		// after opening the filters screen.
		final boolean filterAfterList = _listModel.isFilterAfterList();
		if (filterAfterList) {
			_listModel.showFiltersActivity(this);
		}
		return filterAfterList;
	}

	@Override
	protected void onOkResult(int requestCode, Intent data) {
		super.onOkResult(requestCode, data);
		if (OnlineSelectionListModel.REQUEST_CODE_FILTER == requestCode) {
			// The filters screen returns the updated model in this extra; its data source replaces
			// the one currently loaded.
			_listModel = IntentHelper.getParcelableExtra(data, OnlineSelectionListModel.INTENT_LIST_MODEL);
            setDataSource(_listModel.getDataSource());
		} else {
			// The model gets the first chance to handle results from screens started off the list.
			if (!_listModel.handleListOkResult(this, requestCode, data)) {
				// Unhandled results without a "resultAction" extra are forwarded unchanged to this
				// screen's caller. Data may be null, so it is logged only when present.
				if (null == IntentHelper.getParcelableExtra(data, "resultAction")) {
					if (data != null) {
						Log.d(TAG, "Passing further back data = " + data.getExtras());
					}
					finishWithOK(data);
				}
			}
		}
	}


	
}
