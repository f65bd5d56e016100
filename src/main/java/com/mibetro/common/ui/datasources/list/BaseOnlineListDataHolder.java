/*
 * Extends the list holder with state for online, paged loading. It tracks whether a search is
 * needed, the last search-needed value from the server, whether more items exist, and how many
 * items have been loaded, which serves as the next page offset. Records are stored as a typed
 * parcelable list. The four extra fields follow the base state in a fixed order, which the reading
 * constructor repeats.
 */
package com.mibetro.common.ui.datasources.list;

import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

import java.util.List;

public class BaseOnlineListDataHolder<T extends MibetroParcelable> extends BaseListDataHolder<T>
        implements MibetroParcelable, OnlineListDataHolder<T> {
    private boolean _needsSearch = false;
    private boolean _lastNeedsSearch = false;
    private boolean _hasMore = false;
    private int _numberOfLoadedItems = 0;

    public BaseOnlineListDataHolder() {
    }

    public BaseOnlineListDataHolder(ParcelReader in) {
        super(in);
        _needsSearch = in.readBool();
        _lastNeedsSearch = in.readBool();
        _hasMore = in.readBool();
        _numberOfLoadedItems = in.readInt();
    }

    /**
     * Copies only the needs-search flag and the loaded count besides the shared records. The
     * last-needs-search and has-more flags start false.
     */
    public BaseOnlineListDataHolder(BaseOnlineListDataHolder<T> dataHolder) {
        super(dataHolder);
        _needsSearch = dataHolder._needsSearch;
        _numberOfLoadedItems = dataHolder._numberOfLoadedItems;
    }

    @Override
    public void writeToParcel(ParcelWriter dest) {
        super.writeToParcel(dest);
        dest.writeBool(_needsSearch);
        dest.writeBool(_lastNeedsSearch);
        dest.writeBool(_hasMore);
        dest.writeInt(_numberOfLoadedItems);
    }

    @Override
    void writeRecordsToParcel(ParcelWriter dest, List<T> records) {
        dest.writeTypedList(records);
    }

    @Override
    List<T> readRecordsFromParcel(ParcelReader in) {
        return in.readTypedList();
    }

    @Override
    public boolean isNeedsSearch() {
        return _needsSearch;
    }

    public void setNeedsSearch(boolean needsSearch) {
        _needsSearch = needsSearch;
    }

    @Override
    public boolean isLastNeedsSearch() {
        return _lastNeedsSearch;
    }

    public void setLastNeedsSearch(boolean lastNeedsSearch) {
        _lastNeedsSearch = lastNeedsSearch;
    }

    @Override
    public boolean hasMoreItems() {
        return _hasMore;
    }

    public void setHasMore(boolean hasMore) {
        _hasMore = hasMore;
    }

    public int getNumberOfLoadedItems() {
        return _numberOfLoadedItems;
    }

    public void increaseNumberOfLoadedItems(int numberOfLoadedItems) {
        // Adds to the running count. For example, 30 loaded and then 30 more gives 60, the offset
        // of the next page.
        _numberOfLoadedItems += numberOfLoadedItems;
    }

    public void resetPaging() {
        _numberOfLoadedItems = 0;
    }
}
