/*
 * Implements a text search filter that runs a search only when the user submits it, from the
 * keyboard's search action or from a search button, not on each keystroke. createFilterViewImpl
 * inflates the view, binds the filter to the hosting list activity and wires both triggers to
 * doSearch. doSearch pulls the text into the data holder, drops a repeat of the same text
 * submitted again within a short window, and then hands off to the subclass's doSearchImpl.
 * detachUI clears the view and activity references, after which doSearch only logs.
 */
package com.mibetro.common.ui.filters;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibetro.common.CurrentTimeProvider;
import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.ui.activities.lists.BaseFilteredListActivity;
import com.mibetro.common.ui.controls.EditText;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.filters.filters.DataFilterForSearch;
import com.mibetro.corrigonet.R;

public abstract class AbstractUIFilterForOnlineSearch extends BaseUIFilterByPattern {
    /**
     * Evaluates to 1000 and is compared against differences between
     * CurrentTimeProvider.currentLocalTime() values.
     */
    private static final long SKIP_SEARCH_DELAY = Math.min(1000L, 1500L);

	protected EditText _inputField;
	protected BaseFilteredListActivity _searchActivity;
    /**
     * Starting at 0 makes the first delta large, so the first search is not skipped.
     */
    private long _lastSearchTime = 0;//Used to skip a repeated search of the same value
	/**
	 * Kept alongside the superclass copy so that isActive can ask the search filter directly.
	 */
	protected final DataFilterForSearch _dataFilter;

	public AbstractUIFilterForOnlineSearch(DataFilterForSearch<?> dataFilter) {
		super(dataFilter);
        _dataFilter = dataFilter;
	}

    @Override
    protected boolean isActive() {
        return _dataFilter.isActive();
    }

    @Override
	protected TextFilterViewInfo createFilterViewImpl(final BaseActivity activity, LayoutInflater inflater) {
		// Only a BaseFilteredListActivity is accepted because doSearch checks whether that
		// activity is resumed.
		if (!(activity instanceof BaseFilteredListActivity))
		{
			throw new IllegalStateException("UIFilterByName is used on non-BaseFilteredListActivity " + activity);
		}
		_searchActivity = (BaseFilteredListActivity) activity;
		
		LinearLayout uiView = (LinearLayout)inflater.inflate(R.layout.filter_by_name, null);
		_inputField = (EditText)uiView.findViewById(R.id.filter_by_name_edit_text);
		_inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning true consumes the search action; any other action returns false and
				// keeps its default handling.
				if (EditorInfo.IME_ACTION_SEARCH == actionId) {
					doSearch();
					return true;
				}
				return false;
			}
		});
		
		Button searchButton = (Button)uiView.findViewById(R.id.filter_by_name_search_btn);
		searchButton.setOnClickListener(new SafeClickListener() {
			@Override
			public void handle() {
				doSearch();
			}
		});
		
		return new TextFilterViewInfo(uiView, _inputField);
	}
	
	@Override
	public void detachUI() {
		super.detachUI();
		_inputField = null;
		_searchActivity = null;
	}
	
	public EditText getInputField() {
		return _inputField;
	}
	
	protected final void doSearch() {
        if (_searchActivity != null && _searchActivity.isActivityResumed()) {
            // The value is read before readFromUI so that the text submitted last time can be
            // compared with what the field holds now.
            final String origValue = getDataHolder().getValue();

			readFromUI();
            final String newValue = getDataHolder().getValue();

            final long timeDelta = CurrentTimeProvider.currentLocalTime() - _lastSearchTime;
            // Example: submitting "pump" and then "pump" again 400 later gives equal values and a
            // delta under 1000, so the second call returns early. Taking the absolute value also
            // treats a clock that moved backwards as a short gap.
            if (Tools.isEqualSafe(origValue, newValue)
                    && Math.abs(timeDelta) <= SKIP_SEARCH_DELAY) {
                Log.i(TAG, "Skip duplicated search time delta = " + timeDelta);
                return;
            }

            // The time is stamped only when a search actually runs, so skipped repeats don't
            // extend the window.
            _lastSearchTime = CurrentTimeProvider.currentLocalTime();
			doSearchImpl();
		}
        else {
            Log.i(TAG, "Skip search on non-resumed activity " + _searchActivity);
        }
	}

	protected abstract void doSearchImpl();
}
