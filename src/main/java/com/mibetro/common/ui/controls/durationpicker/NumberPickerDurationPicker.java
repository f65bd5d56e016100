/*
 * Field widget for AbstractDurationPicker built on NumberPicker. Each field ranges from 0 to its
 * maximum and reports each value change to the base class, which recomputes the duration.
 */
package com.mibetro.common.ui.controls.durationpicker;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

/**
 * Duration picker with a NumberPicker per unit (API 11 and later).
 */
class NumberPickerDurationPicker extends AbstractDurationPicker {
    NumberPickerDurationPicker(Context context) {
        super(context);
    }

    @Override
    protected View createField(int maxValue, int value) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(0);
        picker.setMaxValue(maxValue);
        // The value is set before the listener is attached, so the initial value fires no change.
        picker.setValue(value);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
                onFieldChanged();
            }
        });
        return picker;
    }

    @Override
    protected int getFieldValue(View field) {
        return ((NumberPicker) field).getValue();
    }
}
