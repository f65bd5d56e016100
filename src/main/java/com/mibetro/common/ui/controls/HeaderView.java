/*
 * TextView set up in its constructor as a bold, medium-sized title with extra top padding. When
 * _isDivider is true, onDraw adds a one pixel light grey line across the bottom edge.
 */
package com.mibetro.common.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mibetro.common.Tools;

/**
 * Bold section title, with a one pixel divider line along the bottom unless it is turned off.
 */
public class HeaderView extends TextView {
    private static final Paint DIVIDER_PAINT = new Paint();

    static {
        DIVIDER_PAINT.setColor(Color.LTGRAY);
    }

    /**
     * On by default; setDivider(false) turns it off and invalidates so the view redraws at once.
     */
    private boolean _isDivider = true;

    public HeaderView(Context context) {
        this(context, null);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextAppearance(context, android.R.style.TextAppearance_Medium);
        // Passing the current typeface keeps the family from the text appearance and adds bold.
        setTypeface(getTypeface(), Typeface.BOLD);
        setPadding(Tools.dp2px(context, 8), Tools.dp2px(context, 16), Tools.dp2px(context, 8), Tools.dp2px(context, 4));
    }

    public void setDivider(boolean isDivider) {
        _isDivider = isDivider;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (_isDivider) {
            // Drawn after the text, covering only the last pixel row, from height - 1 to height.
            canvas.drawRect(0, getHeight() - 1, getWidth(), getHeight(), DIVIDER_PAINT);
        }
    }
}
