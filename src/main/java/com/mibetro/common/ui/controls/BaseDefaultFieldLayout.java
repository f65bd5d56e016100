/*
 * Horizontal form row built in code: a label TextView and a wrapper LinearLayout that subclasses
 * fill from their own buildView overrides. The constructor calls buildView before it reads the XML
 * text attribute, so the label exists when the text is applied. Subclass fields assigned in
 * buildView are set while this superclass constructor runs. The weight helpers replace both
 * children's layout params. setDivider stores a flag that dispatchDraw reads after the children
 * are drawn.
 */
package com.mibetro.common.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;

/**
 * A horizontal row: a label and a wrapper that subclasses fill with their value views, sharing
 * the width by weights. From XML, android:text gives the label. An optional divider is drawn as a
 * one pixel line along the bottom.
 */
public abstract class BaseDefaultFieldLayout extends LinearLayout {
    /**
     * One Paint shared by all instances, set to light grey once in the static block.
     */
    private static final Paint DIVIDER_PAINT = new Paint();

    static {
        DIVIDER_PAINT.setColor(Color.LTGRAY);
    }

    private TextView _labelView;
    private LinearLayout _wrapperView;
    private boolean _isDivider = false;

    public BaseDefaultFieldLayout(Context context) {
        this(context, null);
    }

    public BaseDefaultFieldLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This runs before subclass field initializers. A subclass field assigned in its buildView
        // override must have no initializer, or Java would overwrite the value after this
        // constructor returns.
        buildView(context);

        // With attrs null, as from the one-argument constructor, getText(0) finds no value and
        // returns null, which the label shows as empty text.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        _labelView.setText(a.getText(0));
        // The TypedArray goes back to the framework here and must not be read afterwards.
        a.recycle();
    }

    /**
     * Called from the constructors. Label and wrapper start with equal weights.
     */
    protected void buildView(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        // LinearLayout's own gravity, as subclasses give setGravity to their value views.
        super.setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(Tools.dp2px(context, 48));
        setPadding(Tools.dp2px(context, 8), Tools.dp2px(context, 4), Tools.dp2px(context, 8), Tools.dp2px(context, 4));

        _labelView = new TextView(context);
        _labelView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        _labelView.setGravity(Gravity.CENTER_VERTICAL);
        _labelView.setPadding(0, 0, Tools.dp2px(context, 8), 0);
        // Both children get width 0 and weight 1, so the free width is split by weights alone: 1
        // and 1 gives each half.
        addView(_labelView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        _wrapperView = new LinearLayout(context);
        addView(_wrapperView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    public TextView getLabelView() {
        return _labelView;
    }

    protected LinearLayout getWrapperView() {
        return _wrapperView;
    }

    /**
     * New params objects replace the old ones on both children. Example: weights 1 and 2 give the
     * label one third of the free width and the value two thirds.
     */
    protected void setWeights(float labelWeight, float valueWeight) {
        _labelView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, labelWeight));
        _wrapperView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, valueWeight));
    }

    public void setLabelAndValueWeights() {
        setWeights(1, 1);
    }

    public void setLabelAndBigValueWeights() {
        setWeights(1, 2);
    }

    public void setLabelAndSmallValueWeights() {
        setWeights(2, 1);
    }

    public void setLabel(int resId) {
        _labelView.setText(resId);
    }

    public void setLabel(CharSequence label) {
        _labelView.setText(label);
    }

    public void setLabel(LS label) {
        _labelView.setText(label.toString(getContext()));
    }

    public void setDivider(boolean isDivider) {
        // invalidate forces a redraw, so the divider appears or disappears at once.
        _isDivider = isDivider;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The line is drawn after the children so it lies over them. The rectangle covers only the
        // last pixel row, from height - 1 to height.
        super.dispatchDraw(canvas);
        if (_isDivider) {
            canvas.drawRect(0, getHeight() - 1, getWidth(), getHeight(), DIVIDER_PAINT);
        }
    }
}
