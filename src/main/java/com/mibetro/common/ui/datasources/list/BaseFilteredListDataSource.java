/*
 * Adds lazily built UI filters to a list data source. The filter container is created on first
 * need. Any filter state read from a parcel is replayed into it once and then recycled, and a
 * fresh default container is used if restoring fails. Before each list load the filters load their
 * own data. Each time the filters are fetched, the search filter's active flag is recomputed from
 * the current data holder.
 */
package com.mibetro.common.ui.datasources.list;

import android.os.Parcel;

import com.mibetro.common.Log;
import com.mibetro.common.serialization.ParcelAdapter;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.PersistIsLoadedState;

public abstract class BaseFilteredListDataSource<T, DataHolderT extends ListDataHolder<T>, FilterGenerator>
        extends BaseListDataSource<T, DataHolderT> implements FilteredListDataSource<T, DataHolderT, FilterGenerator> {
    /**
     * Null until ensureUiFiltersCreated builds it, so read it through getUiFilters rather than
     * directly.
     */
    private DataFiltersContainer<FilterGenerator> _uiFilters = null;

    /**
     * Saved filter state read from the parcel. It is non-null only from restore until the first
     * ensureUiFiltersCreated.
     */
    private Parcel _uiFiltersState = null;

    @Override
    public final DataFiltersContainer<FilterGenerator> getUiFilters() {
        ensureUiFiltersCreated();
        updateSearchFilterState();
        return _uiFilters;
    }

    protected final void updateSearchFilterState() {
        final DataHolderT dataHolder = getDataHolder();
        updateSearchFilterState(dataHolder);
    }

    /**
     * Example: with no data holder the search filter is active, and before the first load it is
     * active. After the first load it is active only while isNeedsSearch is true. _uiFilters is
     * dereferenced without a null check, so it must already exist.
     */
    protected final void updateSearchFilterState(DataHolderT dataHolder) {
        if (_uiFilters.getSearchFilter() != null) {
            final boolean isInactive = dataHolder == null;
            final boolean isDataLoaded = dataHolder != null && dataHolder.isAfterFirstLoad();
            final boolean needsSearch = dataHolder != null && isNeedsSearch(dataHolder);
            _uiFilters.getSearchFilter().setActive(isInactive || !isDataLoaded || needsSearch);
        }
    }

    public BaseFilteredListDataSource(ParcelReader in) {
        super(in);
        // Read after the base fields, matching the order used in writeToParcel.
        _uiFiltersState = in.readParcel();
    }

    @Override
    public final void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);
        // Makes sure a container exists, with any pending restored state applied, so there is
        // always something to save.
        ensureUiFiltersCreated();
        // A temporary Parcel holds the filter state so it can be written as one nested parcel,
        // then recycled.
        Parcel p = Parcel.obtain();
        _uiFilters.saveState(new ParcelAdapter(p));
        dest.writeParcel(p);
        p.recycle();
        // Subclass data is written after the filter parcel, so subclass parcel constructors must
        // read it after this class's constructor.
        writeToParcelBeforeFilter(dest);
    }

    protected void writeToParcelBeforeFilter(ParcelWriter dest) {
    }

    protected final void ensureUiFiltersCreated() {
        if (_uiFilters == null) {
            _uiFilters = createUiFilters();
        }

        if (_uiFiltersState != null) {
            Log.d(TAG, "Restoring filters state");
            if (!_uiFilters.restoreState(new ParcelAdapter(_uiFiltersState))) {
                // failed to restore, create default filters
                Log.e(TAG, "Failed to restore filters state. Rollback to defaults");
                // A fresh container replaces the partly restored one.
                _uiFilters = createUiFilters();
            }
            // Pending state is used once, and clearing it stops a later call from restoring again
            // over live filters.
            _uiFiltersState.recycle();
            _uiFiltersState = null;
        }
    }

    //override to create event specific filters
    protected DataFiltersContainer<FilterGenerator> createUiFilters() {
        return new DataFiltersContainer<FilterGenerator>();
    }

    protected abstract boolean isNeedsSearch(DataHolderT dataHolder);

    @Override
    protected void loadDataBeforeList(boolean forceServerOperation,
                                      DataSourceLoadingContext loadingContext) throws Exception {
        super.loadDataBeforeList(forceServerOperation, loadingContext);
        // Filter data loads after the base pre-list step and before the list itself is loaded.
        getUiFilters().loadData(forceServerOperation, loadingContext);
    }

    protected BaseFilteredListDataSource(PersistIsLoadedState persistIsLoadedState) {
        super(persistIsLoadedState);
    }
}
