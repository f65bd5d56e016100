/*
 * Groups a list of main filters with an optional search filter for a filtered list data source,
 * and saves and restores their state. getAllFilters and getAllActiveFilters put the search filter
 * first, ahead of the main filters; loadData and isEmpty work over those lists. saveState writes
 * the main filter state, then a flag, then the search filter state, and restoreState must read in
 * that same order. Once a restore succeeds, later restores return true without reading anything.
 * The settings methods wrap save and restore in an Android Parcel that is marshalled to bytes
 * under a settings key.
 */
package com.mibetro.common.ui.datasources.list;

import android.os.Parcel;

import com.mibetro.common.Log;
import com.mibetro.common.serialization.ParcelAdapter;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.settings.UserSettingsManager;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.filters.CommonOnlineFiltersFactory;
import com.mibetro.common.ui.datasources.filters.DataFilterImpl;
import com.mibetro.common.ui.datasources.filters.DataFilterUtils;
import com.mibetro.common.ui.datasources.filters.FilterGeneratorFactory;
import com.mibetro.common.ui.datasources.filters.data.SearchPatternDataHolder;
import com.mibetro.common.ui.datasources.filters.filters.DataFilterForSearch;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DataFiltersContainer<FilterGenerator> {

    private static final String TAG = DataFiltersContainer.class.getSimpleName();

    /**
     * The constructors copy the caller's list, but setMainFilters stores the given list as is, and
     * getMainFilters returns this live list.
     */
    private List<DataFilterImpl<?, FilterGenerator>> _mainFilters = new ArrayList<>();

    private DataFilterForSearch<FilterGenerator> _searchFilter = null;
    /**
     * Set only at the end of a fully successful restoreState, and nothing in this class clears it,
     * so each instance restores at most once.
     */
    private boolean _isStateRestored = false;

    public DataFiltersContainer() {
    }

    /**
     * Throws IllegalArgumentException when mainFilters is null. The search filter must not also be
     * in the main list, or getAllFilters would list it twice and loadData would load it twice.
     */
    public DataFiltersContainer(List<DataFilterImpl<?, FilterGenerator>> mainFilters, DataFilterForSearch<FilterGenerator> searchFilter) {
        if ( mainFilters == null ) {
            throw new IllegalArgumentException("mainFilters is null");
        }
        _mainFilters = new ArrayList<DataFilterImpl<?, FilterGenerator>>(mainFilters);
        _searchFilter = searchFilter;
        //Sanity check 
        if (_searchFilter != null && _mainFilters.contains(_searchFilter)) {
            throw new IllegalStateException("_searchFilter should not be inside _mainFilters collection.");
        }
    }

    public DataFiltersContainer(List<DataFilterImpl<?, FilterGenerator>> mainFilters) {
        this(mainFilters, null);
    }

    /**
     * Arrays.asList gives a fixed-size view, but the constructor copies it into an ArrayList.
     * Calling with no arguments gives an empty container.
     */
    public static <FilterGenerator> DataFiltersContainer<FilterGenerator> createMain(
            DataFilterImpl<?, FilterGenerator>... mainFilters) {
        return new DataFiltersContainer<>(Arrays.asList(mainFilters));
    }

    /**
     * Builds a container with no main filters and only the instant search filter from
     * CommonOnlineFiltersFactory.
     */
    public static DataFiltersContainer<OnlineFilterGenerator> createSearch() {
        return new DataFiltersContainer<>(Collections.<DataFilterImpl<?, OnlineFilterGenerator>>emptyList(),
                CommonOnlineFiltersFactory.createInstantSearchFilter());
    }

    public List<DataFilterImpl<?, FilterGenerator>> getMainFilters() {
        return _mainFilters;
    }

    public DataFilterForSearch<FilterGenerator> getSearchFilter() {
        return _searchFilter;
    }

    /**
     * Example: main filters m1 and m2 with an inactive search filter. getAllFilters(true) returns
     * a new list [search, m1, m2], while getAllFilters(false) returns the _mainFilters field
     * itself, so the caller gets the live list in that case.
     */
    private List<DataFilterImpl<?, FilterGenerator>> getAllFilters(boolean isAllFilter) {
        final List<DataFilterImpl<?, FilterGenerator>> allFilters;
        if (_searchFilter != null && (isAllFilter || _searchFilter.isActive())) {
            allFilters = new ArrayList<>(_mainFilters.size() + 1);
            allFilters.add(_searchFilter);
            allFilters.addAll(_mainFilters);
        } else {
            allFilters = _mainFilters;
        }
        return allFilters;
    }

    /**
     * Loads every filter, including an inactive search filter, with the search filter first. If
     * one filter throws, the loop stops and later filters are not loaded.
     */
    public void loadData(boolean skipCache, DataSourceLoadingContext loadingContext) throws Exception {
        for (DataFilterImpl<?, FilterGenerator> filter : getAllFilters()) {
            filter.loadData(skipCache, loadingContext);
        }
    }

    public List<DataFilterImpl<?, FilterGenerator>> getAllActiveFilters() {
        return getAllFilters(false);
    }

    public List<DataFilterImpl<?, FilterGenerator>> getAllFilters() {
        return getAllFilters(true);
    }

    public void setMainFilters(List<DataFilterImpl<?, FilterGenerator>> mainFilters) {
        _mainFilters = mainFilters;
    }

    /**
     * Replaces any earlier search filter, and its state, with a new DataFilterForSearch built from
     * the factory.
     */
    public void setSearchFilter(FilterGeneratorFactory<SearchPatternDataHolder, FilterGenerator> generatorFactory) {
        _searchFilter = new DataFilterForSearch<FilterGenerator>(generatorFactory);
    }

    /**
     * Only active filters count here, so an inactive search filter is ignored.
     */
    public boolean isEmpty() {
        return DataFilterUtils.isEmpty(getAllActiveFilters());
    }

    /**
     * Layout: the main filters block, a boolean, then the search filter state only when that
     * boolean is true.
     */
    public void saveState(ParcelWriter writer) {
        DataFilterUtils.saveFiltersState(writer, _mainFilters);
        final boolean hasSearchFilterState = _searchFilter != null;
        writer.writeBool(hasSearchFilterState);
        if (hasSearchFilterState) {
            DataFilterUtils.saveSingleFilterState(writer, _searchFilter);
        }
    }

    /**
     * Returns true at once if a restore already succeeded, without consuming the reader. Returns
     * false if the main or search state fails to restore, leaving the flag unset.
     * hasDateRangeFilter is true when a search filter exists. If the saved data has search state
     * but there is no search filter, that state is logged and left unread. If a search filter
     * exists but none was saved, the filter keeps its current state.
     */
    public boolean restoreState(ParcelReader reader) {
        if ( _isStateRestored ) {
            Log.d(TAG, "Filters state is already restored from some other source." );
            return true;
        }
        if ( !DataFilterUtils.restoreFiltersState(reader, _mainFilters)) {
            return false;
        }
        final boolean hasDateRangeFilter = _searchFilter != null;
        boolean hasSearchFilterState = reader.readBool();
        if (hasSearchFilterState != hasDateRangeFilter) {
            Log.i(TAG, "hasSearchFilterState = " + hasSearchFilterState + " search filter = " + _searchFilter);
        }
        if (hasDateRangeFilter && hasSearchFilterState && !DataFilterUtils.restoreSingleFilterState(reader, _searchFilter)) {
            return false;
        }
        _isStateRestored = true;
        return true;
    }

    @Override
    public String toString() {
        return "DataFiltersContainer{" +
                "_mainFilters=" + _mainFilters +
                ", _searchFilter=" + _searchFilter +
                '}';
    }

    /**
     * A null manager throws, while a null key is logged and skipped. Exceptions from saveState or
     * setBytes propagate, but the finally block still recycles the pooled Parcel.
     */
    public void saveFiltersStateToSettings(UserSettingsManager settingsManager, String settingsId) {
        if (settingsManager == null) {
            throw new IllegalArgumentException("settingsManager is null");
        }
        if (settingsId == null) {
            Log.i(TAG, "Skip saving filters state because key is empty");
            return;
        }
        final Parcel parcel = Parcel.obtain();
        try {
            @SuppressWarnings({"Convert2Diamond", "ConstantConditions"})
            final ParcelWriter writer = new ParcelAdapter(parcel);
            saveState(writer);
            final byte[] filterState = parcel.marshall();
            settingsManager.setBytes(settingsId, filterState);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * A null key returns false. Missing bytes count as success and return true without touching
     * the filters or the restored flag. Any exception is logged and gives false, and the Parcel is
     * recycled in every case.
     */
    public boolean restoreFiltersStateFromSettings(UserSettingsManager settingsManager, String settingsId) {
        if (settingsManager == null) {
            throw new IllegalArgumentException("settingsManager is null");
        }
        if (settingsId == null) {
            return false;
        }
        boolean result = false;
        final Parcel parcel = Parcel.obtain();
        try {
            byte[] filterState = settingsManager.getBytes(settingsId);
            if (filterState == null) {
                Log.i(TAG, "No filters state to restore from");
                result = true;
            } else {
                // unmarshall leaves the data position at the end of the bytes, hence the rewind
                // that follows.
                parcel.unmarshall(filterState, 0, filterState.length);
                parcel.setDataPosition(0); //Rewind to read from the start
                @SuppressWarnings({"Convert2Diamond", "ConstantConditions"})
                final ParcelReader reader = new ParcelAdapter(parcel);
                result = restoreState(reader);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to restore filters state.", e);
        } finally {
            parcel.recycle();
        }
        return result;
    }

}
