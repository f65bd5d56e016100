/*
 * Searches only when doSearchImpl is reached: it first hides the soft keyboard, then asks the
 * activity to validate the filters and load data in TEXT_SEARCH mode.
 */
package com.mibetro.common.ui.filters;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.mibetro.common.ui.activities.lists.BaseFilteredListActivity;
import com.mibetro.common.ui.datasources.filters.filters.DataFilterForSearch;

public class UIFilterForOnlineSearch extends AbstractUIFilterForOnlineSearch {
	
	public UIFilterForOnlineSearch(DataFilterForSearch<?> dataFilter) {
		super(dataFilter);
	}

	@Override
	protected void doSearchImpl() {
		// hide the keyboard
		InputMethodManager imm = (InputMethodManager)_searchActivity.getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		// Uses the input field's window token, so the field must already exist.
		imm.hideSoftInputFromWindow(_inputField.getWindowToken(), 0);
		// real start of the 'search'
		_searchActivity.validateFiltersAndLoadData(BaseFilteredListActivity.FilterMode.TEXT_SEARCH);
	}
}
