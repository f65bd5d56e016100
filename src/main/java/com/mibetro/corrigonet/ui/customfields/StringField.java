/*
 * Text field whose length limit comes from the constructor. A limit of zero or less adds no length
 * filter, and a limit of 200 or more turns the box into a top-aligned multi-line area at least
 * five lines tall.
 */
package com.mibetro.corrigonet.ui.customfields;

import android.text.InputFilter;
import android.view.Gravity;

import com.mibetro.common.ui.controls.EditText;
import com.mibetro.common.ui.controls.NewLineAwareLengthInputFilter;

public class StringField extends SimpleTextField {
	private final int _maxLength;

	public StringField(int maxLength) {
		_maxLength = maxLength;
	}

	@Override
	public void createUI(final CustomFieldActivity activity) {
		super.createUI(activity);
		final EditText input = getInput();
		if (_maxLength > 0)
			input.setFilters(new InputFilter[]{new NewLineAwareLengthInputFilter(_maxLength)});
		if (_maxLength >= 200) {
			input.setSingleLine(false);
			input.setMinLines(5);
			input.setGravity(Gravity.TOP | Gravity.LEFT);
		}
	}
}
