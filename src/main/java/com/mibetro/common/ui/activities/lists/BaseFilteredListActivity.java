/*
 * Extends the list activity with a filter panel built from the data source's filters. createUI
 * turns each DataFilter into a UIFilter and keeps the search filter's UI object so its input can
 * take focus; the panel stays hidden until onFillUI. validateFiltersAndLoadData reads the filters
 * back from the widgets, validates them and then reloads the data or runs a
 * ReFilterDataSourceTask, depending on FilterMode. For online data sources, onFillUI also installs
 * an endless scroll listener that loads further pages and shows a loading footer while they load.
 */
package com.mibetro.common.ui.activities.lists;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.mibetro.common.Log;
import com.mibetro.common.serialization.BundleWriter;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.common.ui.datasources.DataSourceLoader;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.DefaultDataSourceLoader;
import com.mibetro.common.ui.datasources.ReFilterDataSourceTask;
import com.mibetro.common.ui.datasources.filters.DataFilter;
import com.mibetro.common.ui.datasources.filters.filters.DataFilterForSearch;
import com.mibetro.common.ui.datasources.list.DataFiltersContainer;
import com.mibetro.common.ui.datasources.list.FilteredListDataSource;
import com.mibetro.common.ui.datasources.list.ListDataHolder;
import com.mibetro.common.ui.datasources.list.OnlineListDataHolder;
import com.mibetro.common.ui.datasources.list.OnlineListDataSource;
import com.mibetro.common.ui.datasources.list.SearchOnlineListDataSource;
import com.mibetro.common.ui.filters.AbstractUIFilterForOnlineSearch;
import com.mibetro.common.ui.filters.UIFilter;
import com.mibetro.common.ui.filters.UIFiltersList;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;
import com.mibetro.corrigonet.R;

/**
 * @see FilteredListDataSource
 */
public abstract class BaseFilteredListActivity<T,
        DataSourceT extends FilteredListDataSource<? extends T, ? extends DataHolderT, ?>,
        DataHolderT extends ListDataHolder<T>> extends BaseListActivity<T, DataSourceT, DataHolderT> {

    /**
     * Created with the instance, so it is never null, even when needShowDataSourceFiltersUI
     * returns false; in that case it simply stays empty.
     */
    private final UIFiltersList _uiFilters = new UIFiltersList();

    private LinearLayout _filtersViewContainer;
    /**
     * Set only when the filters UI is shown and the data source has a search filter.
     * getViewToFocus checks those same conditions before using it.
     */
    private AbstractUIFilterForOnlineSearch _uiSearchFilter = null;
    private View _loading;

    protected BaseFilteredListActivity(int layoutResID) {
        super(layoutResID);
    }

    /**
     * Uses R.layout.base_online_list as the content view.
     */
    protected BaseFilteredListActivity() {
        this(R.layout.base_online_list);
    }

    @Override
    protected void createUI() {
        super.createUI();
        _filtersViewContainer = (LinearLayout) findViewById(R.id.base_online_list_filter_container);
        // The panel stays hidden until onFillUI shows it alongside the data.
        _filtersViewContainer.setVisibility(View.GONE);

        // add fake view for removing focus from EditText, if it has
        final View fakeFocusControl = new View(this);
        fakeFocusControl.setFocusable(true);
        fakeFocusControl.setFocusableInTouchMode(true);
        // The focus-catching view has zero height, so it is invisible yet focusable, and it is
        // added before any filter views.
        _filtersViewContainer.addView(fakeFocusControl, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0));

        if (needShowDataSourceFiltersUI()) {
            final DataFiltersContainer<?> uiFilters = getDataSource().getUiFilters();
            final DataFilterForSearch<?> searchFilter = uiFilters.getSearchFilter();
            for (DataFilter<?> filter: uiFilters.getAllFilters()) {
                final UIFilter uiFilter;
                // Identity comparison: the search filter is also one of all filters, and only its
                // UI object is kept for focusing.
                if (searchFilter == filter) {
                    final AbstractUIFilterForOnlineSearch search = searchFilter.createUIFilter();
                    uiFilter = search;
                    _uiSearchFilter = search;
                } else {
                    uiFilter = filter.createUIFilter();
                }
                _uiFilters.addFilter(uiFilter);
            }
        }
        _uiFilters.createUI(this, getLayoutInflater(), _filtersViewContainer);

        _loading = createLoadingView();
        // Added as a list footer; onFillUI and the scroll listener switch its visibility.
        addListFooterView(_loading);
    }

    protected View createLoadingView() {
        return getLayoutInflater().inflate(R.layout.loading, null);
    }

    @Override
    protected void onFillUI(DataHolderT dataHolder) {
        super.onFillUI(dataHolder);

        // The flag is reset by onFilterChanged for online search sources, so their next fill
        // repopulates the filter widgets.
        if (needShowDataSourceFiltersUI() && isFirstFillUIAfterStart()) {
            // после рефилтера не нужно перезаполнять юай фильтра
            _uiFilters.fillUI(this);
        }

        _filtersViewContainer.setVisibility(View.VISIBLE);

        if (getDataSource() instanceof OnlineListDataSource) {
            // A new listener is created on every fill, for online data sources only.
            setScrollListener(new EndlessScrollListener() {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    // The cast assumes an online data source always comes with an
                    // OnlineListDataHolder.
                    final boolean hasMoreItems = ((OnlineListDataHolder) getDataHolder()).hasMoreItems();
                    // Skips the request while a load is already running or when no more items
                    // exist, so the same page is never requested twice at once.
                    if (!getDataSource().isInProgress() && hasMoreItems) {
                        _loading.setVisibility(View.VISIBLE);
                        prepareDataSourceForLoading(getDataSource());
                        loadDataAndUpdateUI(new DataSourceLoader<DataSourceT>() {
                            @Override
                            public void loadDataImpl(DataSourceT dataSource, DataSourceLoadingContext loadingContext) throws Exception {
                                dataSource.loadMoreData(loadingContext, loadingContext.getMessageManager());
                            }
                        }, true);
                    }
                }
            });
        }
        // During a load-more the footer stays visible; it is hidden by a fill made when no load is
        // in progress.
        if (!getDataSource().isInProgress()) {
            _loading.setVisibility(View.GONE);
        }
    }

    @Override
    protected View getViewToFocus(DataHolderT dataHolder) {
        final DataFilterForSearch<?> searchFilter = getDataSource().getUiFilters().getSearchFilter();
        // If an active search returned no records, focus goes to the search input so the user can
        // change the query; otherwise the base class chooses the view.
        if (needShowDataSourceFiltersUI() && searchFilter != null && searchFilter.isActive() &&
                dataHolder.getRecords().isEmpty()) {
            return _uiSearchFilter.getInputField();
        }
        return super.getViewToFocus(dataHolder);
    }

    /**
     * This method is used for define whether necessary to display DataSource filters UI
     *
     * @return true if it is necessary to display DataSource filters UI
     */
    protected boolean needShowDataSourceFiltersUI() {
        return true;
    }

    @Override
    protected boolean isEnforceLoadOnBack() {
        return true;
    }

    protected void saveDataState(BundleWriter writer) {
        // Copies unapplied widget edits into the filter models before the base class saves the
        // state.
        _uiFilters.readFromUI();
        super.saveDataState(writer);
    }

    private ValidationMessageBuilder validate() {
        ValidationMessageBuilder messageBuilder = new ValidationMessageBuilder();
        fillValidationMessageBuilder(messageBuilder);
        return messageBuilder;
    }

    protected void fillValidationMessageBuilder(ValidationMessageBuilder messageBuilder) {
        _uiFilters.validate(messageBuilder);
    }

    /**
     * Example: with invalid filters, INSTANT_TEXT_SEARCH returns silently while TEXT_SEARCH and
     * USUAL_FILTER show the errors. With valid filters, the two searches reload in BACKGROUND or
     * REGULAR mode, and USUAL_FILTER refilters the list.
     */
    public void validateFiltersAndLoadData(final FilterMode filterMode) {
        _uiFilters.readFromUI();

        final ValidationMessageBuilder messageBuilder = validate();
        if (messageBuilder.hasErrors()) {
            if (FilterMode.INSTANT_TEXT_SEARCH != filterMode) {
                messageBuilder.showError(this);
            }
        } else {
            switch (filterMode) {
                case INSTANT_TEXT_SEARCH:
                    loadDataAndUpdateUI(ActivityWithDataSource.LoadMode.BACKGROUND);
                    break;
                case TEXT_SEARCH:
                    loadDataAndUpdateUI(ActivityWithDataSource.LoadMode.REGULAR);
                    break;
                case USUAL_FILTER:
                    reFilterListAndUpdateUI(new DefaultDataSourceLoader<>(false));
                    break;
                default:
                    throw new IllegalStateException("Unknown enum value " + filterMode);
            }
        }
    }

    public final void reFilterListAndUpdateUI(DataSourceLoader<DataSourceT> dataLoader) {
        // Runs the filter-change hook before the task starts, so the search state is cleared
        // first.
        onFilterChanged();
        final DataSourceT dataSource = getDataSource();
        executeTask(new ReFilterDataSourceTask<>(dataSource, dataLoader));
    }

    @Override
    protected void onOkResult(int requestCode, Intent data) {
        super.onOkResult(requestCode, data);
        // Only a filter that claims this requestCode applies the result and triggers
        // onFilterChanged; otherwise the result is just logged.
        if (_uiFilters.handleEditResult(requestCode, data)) {
            onFilterChanged();
        } else {
            Log.d(TAG, "Nobody wants to handle filter edit result: requestCode " + requestCode + " data = " + data);
        }
    }

    @Override
    protected void onDestroyUnsafe() {
        super.onDestroyUnsafe();
        if (_uiFilters != null) {
            _uiFilters.detachUI();
        }
    }

    /**
     * hook to react to filter change.
     */
    public void onFilterChanged() {
        // For SearchOnlineListDataSource, clears its needs-search flag and resets the first-fill
        // flag so filter widgets are refilled. The search filter's data holder is cleared for any
        // source that has one.
        final DataSourceT dataSource = getDataSource();
        if (dataSource instanceof SearchOnlineListDataSource) {
            ((SearchOnlineListDataSource) dataSource).clearNeedsSearch();
            resetFirstFillUIAfterStart();
        }
        final DataFilterForSearch<?> searchFilter = dataSource.getUiFilters().getSearchFilter();
        if (searchFilter != null) {
            searchFilter.getDataHolder().clear();
        }
    }

    public enum FilterMode {
        TEXT_SEARCH,
        INSTANT_TEXT_SEARCH,
        USUAL_FILTER
    }
}
