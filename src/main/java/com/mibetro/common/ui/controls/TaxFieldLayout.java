/*
 * Field row built on BaseDefaultFieldLayout that adds a percentage text and an amount text after
 * the base views in the wrapper. setWeights gives the label its weight and splits the value weight
 * between the two texts. Both texts are filled from localized LS values.
 */
package com.mibetro.common.ui.controls;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibetro.common.localization.LS;

public class TaxFieldLayout extends BaseDefaultFieldLayout {
    private TextView _percentageView;
    private TextView _amountView;

    public TaxFieldLayout(Context context) {
        super(context);
    }

    public TaxFieldLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void buildView(Context context) {
        super.buildView(context);

        _percentageView = new TextView(context);
        _percentageView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        _percentageView.setGravity(Gravity.CENTER_VERTICAL);
        getWrapperView().addView(_percentageView);

        _amountView = new TextView(context);
        _amountView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        _amountView.setGravity(Gravity.CENTER_VERTICAL);
        getWrapperView().addView(_amountView);

        setLabelAndBigValueWeights();
    }

    @Override
    public void setGravity(int gravity) {
        // Only the amount text takes the gravity; the label and percentage keep theirs.
        _amountView.setGravity(gravity);
    }

    @Override
    protected void setWeights(float labelWeight, float valueWeight) {
        LinearLayout.LayoutParams labelLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, labelWeight);
        getLabelView().setLayoutParams(labelLayoutParams);
        // The value weight is halved, with the percentage getting the ceiling and the amount the
        // floor, e.g. 3 gives 2 and 1.
        LinearLayout.LayoutParams percantageLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,
                (int) Math.ceil(valueWeight / 2));
        _percentageView.setLayoutParams(percantageLayoutParams);
        LinearLayout.LayoutParams ammountLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, (int) Math.floor(valueWeight / 2));
        _amountView.setLayoutParams(ammountLayoutParams);
    }

    public void setPercantage(LS precentage) {
        // LS values need the context to resolve to text.
        _percentageView.setText(precentage.toString(getContext()));
    }

    public void setAmount(LS amount) {
        _amountView.setText(amount.toString(getContext()));
    }

    public TextView getAmountView() {
        return _amountView;
    }

    /**
     * Makes label, amount and percentage text bold.
     */
    public void makeBold() {
        // Keeps each view's current typeface and adds bold to it.
        getLabelView().setTypeface(getLabelView().getTypeface(), Typeface.BOLD);
        _amountView.setTypeface(_amountView.getTypeface(), Typeface.BOLD);
        _percentageView.setTypeface(_percentageView.getTypeface(), Typeface.BOLD);
    }
}
