/*
 * Chooses which empty-list message to show from a data source's type and state, using one of two
 * preset message sets: a general one and a team-work one. The checks run in order. An online
 * search source whose data holder reports isLastNeedsSearch gets the too-many-results text.
 * Otherwise, a filtered source with active UI filters gets the no-results text, and anything else
 * gets the no-data text.
 */
package com.mibetro.common.ui.activities.lists;

import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.datasources.list.FilteredListDataSource;
import com.mibetro.common.ui.datasources.list.ListDataSource;
import com.mibetro.common.ui.datasources.list.OnlineListDataHolder;
import com.mibetro.common.ui.datasources.list.SearchOnlineListDataSource;
import com.mibetro.corrigonet.R;

public class EmptyListTextHelper {
    private final LS _tooManyResultsMsg;
    private final LS _noResultsFoundMsg;
    private final LS _noDataToSearchFromMsg;

    private EmptyListTextHelper(LS tooManyResultsMsg, LS noResultsFoundMsg, LS noDataToSearchFromMsg) {
        _tooManyResultsMsg = tooManyResultsMsg;
        _noResultsFoundMsg = noResultsFoundMsg;
        _noDataToSearchFromMsg = noDataToSearchFromMsg;
    }

    /**
     * Each call builds a new helper instance.
     */
    public static final EmptyListTextHelper getDefaultHelper() {
        return new EmptyListTextHelper(
            LS.fromResId(R.string.Search_Value_TooManySearchResults),
            LS.fromResId(R.string.Search_Value_NoSearchResults),
            LS.fromResId(R.string.Cmn_Value_NoData)
        );
    }

    public static final EmptyListTextHelper getTeamWorkHelper() {
        return new EmptyListTextHelper(
            LS.fromResId(R.string.OnlineWoList_Value_TooManySearchResults),
            LS.fromResId(R.string.OnlineWoList_Value_NoSearchResults),
            LS.fromResId(R.string.OnlineWoList_Value_NoDataToSearchFrom)
        );
    }

    public LS getEmptyListText(ListDataSource<?, ?> dataSource) {
        if (dataSource instanceof SearchOnlineListDataSource) {
            SearchOnlineListDataSource<?, ?> onlineDS = (SearchOnlineListDataSource<?, ?>) dataSource;
            // The holder is cast without a check, so a search source must hold an
            // OnlineListDataHolder.
            if (((OnlineListDataHolder)onlineDS.getDataHolder()).isLastNeedsSearch()) {
                return _tooManyResultsMsg;
            }
        }
        // Also reached when a search source is not flagged as needing a search, so a source of
        // both kinds falls through to this check.
        if (dataSource instanceof FilteredListDataSource) {
            FilteredListDataSource<?, ?, ?> filteredDS = (FilteredListDataSource<?, ?, ?>) dataSource;
            if (!filteredDS.getUiFilters().isEmpty()) {
                return _noResultsFoundMsg;
            }
        }
        return _noDataToSearchFromMsg;
    }
}
