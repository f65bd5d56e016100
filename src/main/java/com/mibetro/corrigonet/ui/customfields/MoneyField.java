/*
 * Sets up the plain text field for signed decimal money amounts: the base layout comes first, then
 * the input gets the shared money decimal filter, and focusing selects the whole value.
 */
package com.mibetro.corrigonet.ui.customfields;

import android.text.InputFilter;
import android.text.InputType;

import com.mibetro.common.ui.controls.EditText;
import com.mibetro.common.ui.inputfilters.DecimalInputFilter;

public class MoneyField extends SimpleTextField {
	@Override
	public void createUI(final CustomFieldActivity activity) {
		super.createUI(activity);
		final EditText input = getInput();
		input.setFilters(new InputFilter[]{DecimalInputFilter.create7xMoneyCustomFieldFilter()});
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
		input.setSelectAllOnFocus(true);
	}
}
