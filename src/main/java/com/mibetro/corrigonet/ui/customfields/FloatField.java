/*
 * Numeric text editor for float fields. It reuses SimpleTextField's UI, limits typing with a
 * decimal input filter and a signed decimal keypad, and selects the existing text on focus so new
 * typing replaces it.
 */
package com.mibetro.corrigonet.ui.customfields;

import android.text.InputFilter;
import android.text.InputType;

import com.mibetro.common.ui.controls.EditText;
import com.mibetro.common.ui.inputfilters.DecimalInputFilter;

public class FloatField extends SimpleTextField {

    @Override
    public void createUI(CustomFieldActivity activity) {
        super.createUI(activity);
        EditText input = getInput();
        // setFilters replaces the whole filter array, so any filters set by the parent class are
        // dropped here.
        input.setFilters(new InputFilter[]{DecimalInputFilter.create7xFloatCustomFieldFilter()});
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.setSelectAllOnFocus(true);
    }

}
