/*
 * Presents another filtered list data source's records through a subclass-defined transform, and
 * hands loading, status, UI filters and parceling to that inner source. The wrapper keeps no
 * records of its own. Each getDataHolder call builds a fresh TransformDataHolder over the inner
 * source's current holder, and reading records from it runs transform again. Pagination is
 * reported as unsupported, and the holder always reports no more items and no pending search, so
 * only the inner holder's first-load flag and loading task number pass through.
 */
package com.mibetro.common.ui.datasources.list;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.filters.MessageFilter;
import com.mibetro.common.queue.MessageSender;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGenerator;

import java.util.List;

/**
 * ListDataSource working on transformation on another data source
 */
public abstract class TransformListDataSource<SourceT, ResultT, InnerDS extends FilteredListDataSource<SourceT, ? extends ListDataHolder<SourceT>, OnlineFilterGenerator>>
        implements ListDataSource<ResultT, OnlineListDataHolder<ResultT>>, SearchOnlineListDataSource<ResultT, OnlineListDataHolder<ResultT>> {

    /**
     * The single point of delegation. It must be set by the parcel constructor or the InnerDS
     * constructor before any status or loading method runs, because those methods use it without a
     * null check.
     */
    private InnerDS _innerDataSource;

    protected TransformListDataSource() {
    }

    /**
     * Reads back the one object that writeToParcel writes. The cast to InnerDS is unchecked.
     */
    protected TransformListDataSource(ParcelReader in) {
        _innerDataSource = (InnerDS)in.readMibetroParcelable();
    }

    protected TransformListDataSource(InnerDS innerDataSource) {
        _innerDataSource = innerDataSource;
    }

    /**
     * Maps the inner source's record list to the list shown to callers. It runs again on every
     * getRecords call of the holder, and its result is not cached.
     */
    protected abstract List<ResultT> transform(List<SourceT> sourceData);

    @Override
    public void loadData(boolean refreshDataCache, DataSourceLoadingContext loadingContext) throws Exception {
        // Loading goes entirely through the inner source, and the transform is not applied here.
        // Records are transformed lazily when they are read.
        loadingContext.loadDataSource(_innerDataSource, refreshDataCache);
    }

    @Override
    public TransformDataHolder getDataHolder() {
        // Wraps the inner holder as it is at this moment. If the inner source later replaces its
        // holder, a wrapper obtained earlier keeps reading the old one.
        return new TransformDataHolder(_innerDataSource.getDataHolder());
    }

    @Override
    public void setDataHolder(OnlineListDataHolder<ResultT> dataHolder) {
        // Records are derived from the inner source, so a holder supplied from outside is refused.
        throw new UnsupportedOperationException();
    }

    protected final InnerDS getInnerDataSource() {
        return _innerDataSource;
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        // Writes only the inner source, which matches the single read in the parcel constructor.
        dest.writeMibetroParcelable(_innerDataSource);
    }

    @Override
    public boolean isNotLoaded() {
        return _innerDataSource.isNotLoaded();
    }

    @Override
    public boolean isInProgress() {
        return _innerDataSource.isInProgress();
    }

    @Override
    public void setInProgress(boolean inProgress) {
        _innerDataSource.setInProgress(inProgress);
    }

    @Override
    public boolean isLoaded() {
        return _innerDataSource.isLoaded();
    }

    @Override
    public long getLoadedTimestamp() {
        return _innerDataSource.getLoadedTimestamp();
    }

    @Override
    public boolean isProgressUIEnabled() {
        return _innerDataSource.isProgressUIEnabled();
    }

    @Override
    public DataFiltersContainer<OnlineFilterGenerator> getUiFilters() {
        return _innerDataSource.getUiFilters();
    }


    //region Pagination support
    @Override
    public void loadMoreData(BaseContext context, MessageSender io) throws Exception {
    }

    @Override
    public boolean isPaginationSupported() {
        // Agrees with the empty loadMoreData above and with hasMoreItems in the holder, which
        // always returns false.
        return false;
    }
    //endregion

    //region Online filtering support
    @Override
    public void setPermanentFilters(List<MessageFilter> onlineFilters) {
        // Filtering is exposed only through the inner source's UI filters. Permanent filters
        // cannot be set on this wrapper, and neither can the search flag be cleared.
        throw new UnsupportedOperationException();
    }

    @Override
    public void clearNeedsSearch() {
        throw new UnsupportedOperationException();
    }
    //endregion

    class TransformDataHolder implements OnlineListDataHolder<ResultT> {
        private ListDataHolder<SourceT> _sourceDataHolder;

        protected TransformDataHolder(ListDataHolder<SourceT> sourceDataHolder) {
            _sourceDataHolder = sourceDataHolder;
        }

        public TransformDataHolder(TransformListDataSource<SourceT, ResultT, InnerDS>.TransformDataHolder dataHolder) {
        }

        @Override
        public long getLoadingTaskNumber() {
            return _sourceDataHolder.getLoadingTaskNumber();
        }

        @Override
        public List<ResultT> getRecords() {
            // Calls transform on the inner holder's current records each time, so two calls return
            // separately computed lists.
            return transform(_sourceDataHolder.getRecords());
        }

        @Override
        public boolean hasMoreItems() {
            // Always false, in step with isPaginationSupported, so no further page is ever
            // advertised.
            return false;
        }

        @Override
        public boolean isNeedsSearch() {
            return false;
        }

        @Override
        public boolean isLastNeedsSearch() {
            return false;
        }

        @Override
        public boolean isAfterFirstLoad() {
            // The first-load flag is shared with the inner holder. Setting it through this holder
            // also changes the source holder's flag.
            return _sourceDataHolder.isAfterFirstLoad();
        }

        @Override
        public void setAfterFirstLoad(boolean afterFirstLoad) {
            _sourceDataHolder.setAfterFirstLoad(afterFirstLoad);
        }
    }
}
