/*
 * Field widget for AbstractDurationPicker built on the project's EditText. Each field is a number
 * input limited in length, and it reports every text change to the base class, which recomputes
 * the duration and caps it.
 */
package com.mibetro.common.ui.controls.durationpicker;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;

import com.mibetro.common.ui.controls.EditText;

/**
 * Duration picker with a number edit field per unit, for platforms without NumberPicker. Each
 * field takes at most as many digits as its maximum has.
 */
class EditTextDurationPicker extends AbstractDurationPicker {
    EditTextDurationPicker(Context context) {
        super(context);
    }

    @Override
    protected View createField(int maxValue, int value) {
        EditText editText = new EditText(getContext());
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The digit count of the maximum sets the length limit; for example, a maximum of 23
        // allows two digits.
        editText.setMaxLengthFilter(String.valueOf(maxValue).length());
        // The text is set before the watcher is added, so filling in the initial value does not
        // call onFieldChanged.
        editText.setText(String.valueOf(value));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every edit, including deleting all digits; an empty field then reads as
                // 0.
                onFieldChanged();
            }
        });
        return editText;
    }

    @Override
    protected int getFieldValue(View field) {
        // Empty or non-numeric text reads as 0 through getBigDecimalValue.
        return ((EditText) field).getBigDecimalValue().intValue();
    }
}
