/*
 * Base for filters whose value is a text pattern, moving the text and the cursor position between
 * a SearchPatternDataHolder and an EditText. Subclasses build the view in createFilterViewImpl,
 * and createFilterView stores the returned pair so that fillUI and readFromUI can reach the field.
 * Both therefore need createFilterView to run first and must not run after detachUI clears it.
 * Validation adds a warning for patterns shorter than two characters.
 */
package com.mibetro.common.ui.filters;

import android.view.LayoutInflater;
import android.view.View;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.ui.controls.EditText;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.filters.SimpleDataFilter;
import com.mibetro.common.ui.datasources.filters.data.SearchPatternDataHolder;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;
import com.mibetro.corrigonet.R;

public abstract class BaseUIFilterByPattern extends SimpleUIFilter<SearchPatternDataHolder> {
	private TextFilterViewInfo _viewInfo;

    public BaseUIFilterByPattern(SimpleDataFilter<SearchPatternDataHolder, ?> dataFilter) {
        super(dataFilter);
    }

    @Override
    public void detachUI() {
		super.detachUI();
        _viewInfo = null;
    }

    @Override
    protected void fillUI(BaseActivity activity, SearchPatternDataHolder dataHolder) {
		_viewInfo.editText.setText(Tools.nvl(dataHolder.getValue()));
        final int cursorPosition = dataHolder.getCursorPosition();
        // -1 marks no stored position; it is logged, and the selection is left wherever setText
        // put it.
        if (cursorPosition == -1) {
            Log.e(TAG, "Trying to restore invalid cursor position -1 for filter '"+ getLabel() +"'");
        }
        else {
            _viewInfo.editText.setSelection(cursorPosition);
        }
		// The container is hidden rather than removed when the filter is inactive, so it can be
		// shown again on a later fill.
		_viewInfo.container.setVisibility(isActive() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void readFromUI(SearchPatternDataHolder dataHolder) {
		dataHolder.setValue(_viewInfo.editText.getStringValue());
        dataHolder.setCursorPosition(_viewInfo.editText.getCursorPositionForUiState());
    }

    @Override
    protected final View createFilterView(final BaseActivity activity, final LayoutInflater inflater) {
		_viewInfo = createFilterViewImpl(activity, inflater);
		return _viewInfo.container;
    }

	protected abstract TextFilterViewInfo createFilterViewImpl(final BaseActivity activity, final LayoutInflater inflater);

    protected boolean isValidateMinLength() {
        return true;
    }

    @Override
    protected void validate(SearchPatternDataHolder dataHolder, final ValidationMessageBuilder messageBuilder) {
        super.validate(dataHolder, messageBuilder);

		if (isActive() && isValidateMinLength()) {
            final String pattern = dataHolder.getValue();
            // Empty patterns skip the length check, so "" passes, "a" gets the warning and "ab"
            // passes.
            if (! Tools.isEmpty(pattern)) {
                if (pattern.length() < 2) {
                    messageBuilder.addWarning(R.string.Filter_Validation_InputAtLestTwoChars);
                }
            }
		}
    }

    protected abstract boolean isActive();

    /**
     * Pairs the filter's root view with its text field, so that fillUI can set the visibility on
     * one and the text on the other.
     */
    protected static class TextFilterViewInfo {
		public final View container;
		public final EditText editText;

		TextFilterViewInfo(View container, EditText editText) {
			this.container = container;
			this.editText = editText;
		}
	}
}
