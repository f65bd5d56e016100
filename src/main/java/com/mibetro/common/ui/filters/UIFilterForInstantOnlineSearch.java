/*
 * Runs a text search each time the user finishes changing the search text, with no separate search
 * action. The view built by the base class hands over its edit text, fillUI attaches one reusable
 * finished-typing listener that calls doSearch, and detachUI removes that listener.
 */
package com.mibetro.common.ui.filters;

import android.view.LayoutInflater;

import com.mibetro.common.ui.activities.lists.BaseFilteredListActivity;
import com.mibetro.common.ui.controls.EditText;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.filters.data.SearchPatternDataHolder;
import com.mibetro.common.ui.datasources.filters.filters.DataFilterForSearch;

public class UIFilterForInstantOnlineSearch extends AbstractUIFilterForOnlineSearch {

	private EditText.TextChangingFinishedListener _changeListener = null;
	private EditText _inputField = null;

	public UIFilterForInstantOnlineSearch(DataFilterForSearch<?> dataFilter) {
		super(dataFilter);
	}

	@Override
	protected TextFilterViewInfo createFilterViewImpl(BaseActivity activity,
			LayoutInflater inflater) {
		TextFilterViewInfo viewInfo = super.createFilterViewImpl(activity, inflater);
		// Kept so that fillUI and detachUI can reach the field, which means createFilterViewImpl
		// must run before fillUI.
		_inputField = viewInfo.editText;
		return viewInfo;		
	}

	@Override
	protected void fillUI(BaseActivity activity,
			SearchPatternDataHolder dataHolder) {
		// The listener is off while the base class fills the field, so any finished-change event
		// raised by that fill does not start a search; it is re-added at the end.
		if (null != _changeListener)
			_inputField.removeTextChangingFinishedListener(_changeListener);
		super.fillUI(activity, dataHolder);
		// One instance is reused across repeated fills, so the field never holds it twice;
		// detachUI nulls it, so the next fill creates a new one.
		if (null == _changeListener) {
			_changeListener = new EditText.TextChangingFinishedListener() {
				@Override
				public void onTextChangingFinished(String value) {
					doSearch();
				}
			};
		}
		_inputField.addTextChangingFinishedListener(_changeListener);
	}

	@Override
	public void detachUI() {
		if (null != _changeListener) {
			_inputField.removeTextChangingFinishedListener(_changeListener);
			_changeListener = null;
		}
		super.detachUI();
	}
	
	@Override
	protected boolean isValidateMinLength() {
		return false;
	}

	@Override
	protected void doSearchImpl() {
		// TODO: validate search conditions in some cases (e.g. if char count condition is specified)
		_searchActivity.validateFiltersAndLoadData(BaseFilteredListActivity.FilterMode.INSTANT_TEXT_SEARCH);
	}
}
