package com.mibetro.common.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.math.BigDecimal;

/**
 * Label and a single-line EditText row.
 */
public class DefaultEditFieldLayout extends BaseDefaultFieldLayout {
    /**
     * Has no initializer, since one would run after buildView and reset the editor.
     */
    private EditText _valueView;

    public DefaultEditFieldLayout(Context context) {
        super(context);
    }

    public DefaultEditFieldLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void buildView(Context context) {
        super.buildView(context);

        _valueView = new EditText(context);
        _valueView.setSingleLine(true);
        // Weight 1 with width 0 makes the editor fill the wrapper.
        getWrapperView().addView(_valueView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    @Override
    public void setWeights(float labelWeight, float valueWeight) {
        // Overridden only to make the method public.
        super.setWeights(labelWeight, valueWeight);
    }

    /**
     * Enables or disables the editor along with the row.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The row's setEnabled does not reach its children, so the editor is set explicitly.
        _valueView.setEnabled(enabled);
    }

    public EditText getValueView() {
        return _valueView;
    }

    public String getValue() {
        return _valueView.getStringValue();
    }

    public void setValue(String value) {
        _valueView.setText(value);
    }

    /**
     * Text that is not a number gives 0.
     */
    public BigDecimal getBigDecimalValue() {
        return _valueView.getBigDecimalValue();
    }

    /**
     * Text that is not a number gives 0; a fraction is cut off.
     */
    public int getIntValue() {
        // A value outside the int range keeps only its low 32 bits.
        return getBigDecimalValue().intValue();
    }

    public void makeMultiline() {
        _valueView.setSingleLine(false);
    }
}
