/*
 * Shows a work order's customer instructions in a scrolling text view that is built in code rather
 * than from a layout. The work order comes from a WODataSource built from the launching intent.
 * Once loading finishes, onFillUI copies the work order's customer instructions into the text
 * view.
 */
package com.mibetro.corrigonet.ui.wo;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.corrigonet.R;

public class WOCustomerInstructionsActivity extends ActivityWithDataSource<WODataSource, WODataHolder> {
    private TextView _textView;

    @Override
    protected WODataSource createDataSource(Intent intent) {
        return new WODataSource(intent);
    }

    @Override
    protected StaticTitleProvider getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.Wo_ScrTitle_CustomerInstructions);
    }

    @Override
    protected void createUI() {
        ScrollView scrollView = new ScrollView(this);
        _textView = new TextView(this);
        _textView.setPadding(5, 5, 5, 5);
        _textView.setTextAppearance(this, android.R.style.TextAppearance_Medium);

        // The text view fills the width and grows with its content, so the ScrollView can scroll
        // long instructions.
        scrollView.addView(_textView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        setContentView(scrollView);
    }

    @Override
    protected void onFillUI(WODataHolder dataHolder) {
        super.onFillUI(dataHolder);
        _textView.setText(dataHolder.getWorkOrder().getCustomerInstructions());
    }
}
