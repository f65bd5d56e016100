/*
 * Sets up the plain text field for phone numbers: once the base layout exists, the phone keypad is
 * requested and the input's length filter is set to 20.
 */
package com.mibetro.corrigonet.ui.customfields;

import android.text.InputFilter;
import android.text.InputType;

import com.mibetro.common.ui.controls.EditText;
import com.mibetro.common.ui.controls.NewLineAwareLengthInputFilter;

public class PhoneField extends SimpleTextField {
	@Override
	public void createUI(final CustomFieldActivity activity) {
		super.createUI(activity);
		final EditText input = getInput();
		input.setFilters(new InputFilter[]{new NewLineAwareLengthInputFilter(20)});
		input.setInputType(InputType.TYPE_CLASS_PHONE);
	}
}
