package com.mibetro.common.ui.activities.lists;

import android.widget.AbsListView;

/**
 * Scroll listener that asks for the next page once the last loaded row comes within the threshold
 * of the visible area.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
    private static final int DEFAULT_VISIBLE_THRESHOLD = 5;
    private static final int DEFAULT_STARTING_PAGE_INDEX = 0;

    // The minimum number of items to have below your current scroll position
    // before loading more.
    private int _visibleThreshold = DEFAULT_VISIBLE_THRESHOLD;
    // The current offset index of data you have loaded
    private int _currentPage = 0;
    // The total number of items in the dataset after the last load
    private int _previousTotalItemCount = 0;
    // True if we are still waiting for the last set of data to load.
    private boolean _loading = true;

    /**
     * Depends on value of the variable the paging will start from 0 or 1.
     */
    private int _startingPageIndex = DEFAULT_STARTING_PAGE_INDEX;

    public EndlessScrollListener() {
    }

    public EndlessScrollListener(int visibleThreshold) {
        this._visibleThreshold = visibleThreshold;
    }

    public EndlessScrollListener(int visibleThreshold, int startPage) {
        this._visibleThreshold = visibleThreshold;
        this._startingPageIndex = startPage;
        // The page counter starts at startPage. The first growth in item count then moves it to
        // startPage + 1.
        this._currentPage = startPage;
    }

    // This happens many times a second during a scroll, so be wary of the code you place here.
    // We are given a few useful parameters to help us work out if we need to load some more data,
    // but first we check if we are waiting for the previous load to finish.
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // If the total item count is smaller than the previous one, assume the
        // list is invalidated and should be reset back to initial state
        if (totalItemCount < _previousTotalItemCount) {
            // Resets to the starting page. The loading flag is set only when the list is cleared
            // to 0, so the next growth counts as a finished load.
            this._currentPage = this._startingPageIndex;
            this._previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) {
                this._loading = true;
            }
        }
        // If it's still loading, we check to see if the dataset count has
        // changed, if so we conclude it has finished loading and update the current page
        // number and total item count.
        if (_loading && (totalItemCount > _previousTotalItemCount)) {
            _loading = false;
            _previousTotalItemCount = totalItemCount;
            _currentPage++;
        } // If it isnt currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        if (!_loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + _visibleThreshold)) {
            onLoadMore(_currentPage + 1, totalItemCount);
            // Set right away, so further scroll events do not call onLoadMore again until
            // totalItemCount grows.
            _loading = true;
        }
    }

    // Defines the process for actually loading more data based on page
    public abstract void onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
