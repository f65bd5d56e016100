/*
 * Adds to the base row a value TextView inside the wrapper and an arrow TextView after it, hidden
 * at first. buildView runs inside the base constructor, before this class's constructor body. A
 * setGravity call that arrives before the value view exists is therefore held in _pendingGravity
 * and applied once buildView creates the view. The style methods reset typeface and colour on both
 * label and value through applyStyle. They use the value view's colours at creation as the normal
 * colours.
 */
package com.mibetro.common.ui.controls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;

/**
 * Label and value row with an optional ">" arrow at the end. The styles: regular, value or label
 * accented (bold), inactive (grey) and label only (no value).
 */
public class DefaultFieldLayout extends BaseDefaultFieldLayout {
    private TextView _valueView;
    private TextView _arrowView;
    /**
     * Captured right after the value view takes its text appearance, so the regular styles can
     * return to the theme's colours after the grey inactive style.
     */
    private ColorStateList _defaultTextColors;
    /**
     * An Integer so that null means no gravity was requested yet.
     */
    private Integer _pendingGravity;

    public DefaultFieldLayout(Context context) {
        super(context);
    }

    public DefaultFieldLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void buildView(Context context) {
        super.buildView(context);

        _valueView = new TextView(context);
        _valueView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        getWrapperView().addView(_valueView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        // Applies a gravity that was requested before the value view existed.
        if (_pendingGravity != null) {
            _valueView.setGravity(_pendingGravity);
        }
        _defaultTextColors = _valueView.getTextColors();

        _arrowView = new TextView(context);
        _arrowView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        _arrowView.setTextColor(Color.GRAY);
        _arrowView.setText(">");
        _arrowView.setPadding(Tools.dp2px(context, 8), 0, 0, 0);
        // GONE rather than INVISIBLE, so the hidden arrow takes no width.
        _arrowView.setVisibility(View.GONE);
        // Added last, so the arrow sits at the row's end, after the wrapper.
        addView(_arrowView);
    }

    public TextView getValueView() {
        return _valueView;
    }

    public void setValue(CharSequence value) {
        _valueView.setText(value);
    }

    public void setValue(LS value) {
        _valueView.setText(value.toString(getContext()));
    }

    /**
     * The gravity applies to the value text only.
     */
    @Override
    public void setGravity(int gravity) {
        // The value view is null while the superclass constructors run, before buildView has
        // created it.
        if (_valueView == null) {
            _pendingGravity = gravity;
            return;
        }
        _valueView.setGravity(gravity);
    }

    public void alignValueRight() {
        _valueView.setGravity(Gravity.RIGHT);
    }

    public void setArrow(boolean isArrow) {
        _arrowView.setVisibility(isArrow ? View.VISIBLE : View.GONE);
    }

    /**
     * A null listener leaves the row without click handling and without the arrow.
     */
    public void setOnClickListenerAndArrow(View.OnClickListener listener) {
        setOnClickListener(listener);
        // setOnClickListener(null) does not clear clickability by itself, so the explicit call is
        // what turns click feedback off.
        setClickable(listener != null);
        setArrow(listener != null);
    }

    public void makeBold() {
        // Keeps the current typeface family and adds bold. Unlike applyStyle, it leaves the
        // colours and the wrapper's visibility as they are.
        getLabelView().setTypeface(getLabelView().getTypeface(), Typeface.BOLD);
        _valueView.setTypeface(_valueView.getTypeface(), Typeface.BOLD);
    }

    public void applyRegularStyle() {
        applyStyle(Typeface.NORMAL, Typeface.NORMAL, _defaultTextColors);
    }

    public void applyValueAccentedStyle() {
        applyStyle(Typeface.NORMAL, Typeface.BOLD, _defaultTextColors);
    }

    public void applyLabelAccentedStyle() {
        applyStyle(Typeface.BOLD, Typeface.NORMAL, _defaultTextColors);
    }

    public void applyInactiveStyle() {
        applyStyle(Typeface.NORMAL, Typeface.NORMAL, ColorStateList.valueOf(Color.GRAY));
    }

    /**
     * Hides the value, so the label takes the row up to the arrow.
     */
    public void applyLabelOnlyStyle() {
        applyRegularStyle();
        getWrapperView().setVisibility(View.GONE);
    }

    private void applyStyle(int labelStyle, int valueStyle, ColorStateList textColors) {
        // Typeface.DEFAULT with a style resets the family as well, so any earlier typeface, such
        // as one set by makeBold, is replaced.
        getLabelView().setTypeface(Typeface.DEFAULT, labelStyle);
        getLabelView().setTextColor(textColors);
        _valueView.setTypeface(Typeface.DEFAULT, valueStyle);
        _valueView.setTextColor(textColors);
        // Shows the wrapper again and so undoes applyLabelOnlyStyle. That method hides the wrapper
        // only after it has called applyRegularStyle.
        getWrapperView().setVisibility(View.VISIBLE);
    }
}
