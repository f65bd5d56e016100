/*
 * Loads a list from the server. It builds a message, attaches the permanent filters, the active UI
 * filters and optionally a pagination filter, sends it online, and merges the response into a new
 * data holder. A normal load always asks for the first page and starts from a cleared holder.
 * loadMoreData asks for the page at the old holder's item count and appends only records not
 * already held. After each response the search flags and the has-more flag are updated, and the
 * search filter's active state is recomputed.
 */
package com.mibetro.common.ui.datasources.list;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.filters.MessageFilter;
import com.mibetro.common.filters.PaginationFilter;
import com.mibetro.common.messages.BaseOnlineListMessage;
import com.mibetro.common.messages.OnlineListDataObject;
import com.mibetro.common.queue.MessageSender;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.PersistIsLoadedState;
import com.mibetro.common.ui.datasources.filters.DataFilterUtils;
import com.mibetro.common.ui.datasources.filters.filters.DataFilterForSearch;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseOnlineListDataSource<T extends OnlineListDataObject,
        MessageT extends BaseOnlineListMessage<? extends T>, DataHolderT extends BaseOnlineListDataHolder<T>>
        extends BaseFilteredListDataSource<T, DataHolderT, OnlineFilterGenerator>
        implements SearchOnlineListDataSource<T, DataHolderT> {
    /**
     * Page size sent in every pagination filter.
     */
    private final int DEAFULT_PAGE_SIZE = 30;

    /**
     * Filters sent with every request ahead of the UI filters. Empty by default, and saved after
     * the filter state.
     */
    private List<MessageFilter> _permanentFilters = Collections.emptyList();

    @Override
    protected void writeToParcelBeforeFilter(ParcelWriter dest) {
        super.writeToParcelBeforeFilter(dest);
        // Written after the UI filter parcel, so the parcel constructor reads it right after
        // super.
        dest.writeTypedList(new ArrayList<MessageFilter>(_permanentFilters));
    }

    @Override
    public final void setPermanentFilters(List<MessageFilter> permanentFilters) {
        _permanentFilters = permanentFilters;
    }

    @Override
    protected final boolean isNeedsSearch(DataHolderT dataHolder) {
        return dataHolder.isNeedsSearch();
    }

    @Override
    public final void clearNeedsSearch() {
        // Does nothing before the first load, when no holder exists.
        final DataHolderT dataHolder = getDataHolder();
        if (dataHolder != null) {
            dataHolder.setLastNeedsSearch(false);
            dataHolder.setNeedsSearch(false);
            updateSearchFilterState();
        }
    }


    protected BaseOnlineListDataSource() {
        // PersistState here, unlike database lists, which reload after restore.
        super(PersistIsLoadedState.PersistState);
    }

    protected BaseOnlineListDataSource(ParcelReader in) {
        super(in);
        _permanentFilters = in.readTypedList();
    }

    @Override
    protected final DataHolderT loadDataList(DataHolderT oldDataHolder, boolean forceServerOperation, DataSourceLoadingContext loadingContext)
            throws Exception {
        // when loading list online, loading always starts from page 1
        return loadOnlineList(oldDataHolder, true, loadingContext, loadingContext);
    }

    /**
     * firstPage picks the offset: 0 for a new load, otherwise the old holder's loaded count. For
     * example, after 30 items, loadMoreData requests offset 30 and size 30. When firstPage is
     * false and pagination is on, oldDataHolder must be non-null.
     */
    private DataHolderT loadOnlineList(DataHolderT oldDataHolder, boolean firstPage, BaseContext context, MessageSender messageSender) throws Exception {
        MessageT msg = createMessage();
        msg.setFilters(createMessageFilters(context));
        if (isPaginationSupported()) {
            //todo - pagination doesn't work with search message - how should we behavior with searched list?
            //TODO - what should we do with the notes increment pagination??? it doesn't make since
            PaginationFilter paginationFilter = new PaginationFilter(firstPage ? 0 : oldDataHolder.getNumberOfLoadedItems(), DEAFULT_PAGE_SIZE);
            msg.setPagintionFilter(paginationFilter);
        }
        return loadOnlineList(msg, oldDataHolder, context, messageSender);
    }

    protected final DataHolderT loadOnlineList(MessageT msg, DataHolderT oldDataHolder, BaseContext context, MessageSender messageSender) throws Exception {
        // The response is read back from this same message object afterwards.
        messageSender.sendMessageOnline(msg);
        DataHolderT newDataHolder = createDataHolder(oldDataHolder);
        // On a first page the new holder starts with no records and a zero offset, so results
        // replace the old ones rather than append to them.
        if (msg.isFirstPage()) {
            // reset the paging before starting the work
            newDataHolder.resetPaging();
            newDataHolder.clearRecords();
        }
        onHandleResponse(newDataHolder, oldDataHolder, context, msg);
        return newDataHolder;
    }

    @Override
    public final void loadMoreData(BaseContext context, MessageSender messageSender) throws Exception {
        setDataHolder(loadOnlineList(getDataHolder(), false, context, messageSender));
    }

    /**
     * online data load special case: pagination (dataHolder.increaseNumberOfLoadedItems())
     * and parameters (needToSearch, hasMoreResults) reside in dataHolder, thus we pass two dataHolders into this method
     */

    protected void onHandleResponse(DataHolderT newDataHolder,
                                    DataHolderT oldDataHolder, BaseContext context, MessageT message) {
        // Copied, so removing duplicates leaves the message's list unchanged.
        final List<T> newRecords = new ArrayList<T>(message.getList());
        if (oldDataHolder != null && !message.isFirstPage()) {
            // Drops records already held, so a later page that overlaps the previous one adds each
            // record only once.
            newRecords.removeAll(oldDataHolder.getRecords());
        }
        newDataHolder.addRecords(newRecords);
        // The count grows by the raw response size, duplicates included, so the next offset
        // follows the server's paging.
        newDataHolder.increaseNumberOfLoadedItems(message.getList().size());

        // only override needsSearch if it hasn't been set yet (became true)
        if (!newDataHolder.isNeedsSearch()) {
            newDataHolder.setNeedsSearch(message.isSearchNeeded() ||
                    message.isHasMoreItems() || isSearchFilterApplied());
        }
        // need to always update the last needs search value
        newDataHolder.setLastNeedsSearch(message.isSearchNeeded());
        newDataHolder.setHasMore(message.isHasMoreItems());

        updateSearchFilterState(newDataHolder);
    }

    private boolean isSearchFilterApplied() {
        DataFilterForSearch<OnlineFilterGenerator> searchFilter = getUiFilters().getSearchFilter();
        if (searchFilter != null) {
            // A search filter whose input is not empty counts as applied.
            return !searchFilter.getDataHolder().isEmpty();
        }
        return false;
    }

    private List<MessageFilter> createMessageFilters(BaseContext context) {
        ensureUiFiltersCreated();

        ArrayList<MessageFilter> filters = new ArrayList<MessageFilter>();
        fillMessageFilters(context, filters);

        return filters;
    }

    /**
     * Allows customizing filter generation before sending online message with filters.
     */
    protected void fillMessageFilters(BaseContext context, ArrayList<MessageFilter> filters) {
        // Permanent filters come first, then the filters generated from each active UI filter.
        filters.addAll(_permanentFilters);
        DataFilterUtils.addOnlineFilters(context, filters, getUiFilters().getAllActiveFilters());
    }

    protected abstract MessageT createMessage();

    /**
     * Override to enable pagination.
     * PaginationFilter will only be used if this method returns <code>true</code>
     *
     * @return Does this list supports pagination?
     */
    @Override
    public boolean isPaginationSupported() {
        // Off by default, so no PaginationFilter is attached and each load asks for the list
        // without an offset or page size.
        return false;
    }
}
