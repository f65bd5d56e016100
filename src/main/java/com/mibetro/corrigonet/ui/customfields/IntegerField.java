/*
 * Turns the plain text field into a signed whole-number input: after the base layout is built, the
 * input's length filter is set to 9 and focusing selects the whole value.
 */
package com.mibetro.corrigonet.ui.customfields;

import android.text.InputFilter;
import android.text.InputType;

import com.mibetro.common.ui.controls.EditText;
import com.mibetro.common.ui.controls.NewLineAwareLengthInputFilter;

public class IntegerField extends SimpleTextField {
	@Override
	public void createUI(final CustomFieldActivity activity) {
		super.createUI(activity);
		final EditText input = getInput();
		input.setFilters(new InputFilter[]{new NewLineAwareLengthInputFilter(9)});
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
		input.setSelectAllOnFocus(true);
	}
}
