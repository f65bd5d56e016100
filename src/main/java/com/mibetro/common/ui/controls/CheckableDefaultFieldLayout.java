package com.mibetro.common.ui.controls;

import android.content.Context;

/**
 * A DefaultFieldLayout with a check box in front of the label.
 */
public class CheckableDefaultFieldLayout extends DefaultFieldLayout {
    /**
     * Has no initializer, since one would run after buildView and wipe the box.
     */
    private CheckBox _checkView;

    public CheckableDefaultFieldLayout(Context context) {
        super(context);
    }

    @Override
    protected void buildView(Context context) {
        super.buildView(context);

        _checkView = new CheckBox(context);
        // Not focusable, so a list row holding the box still gets its own clicks.
        _checkView.setFocusable(false);
        // Index 0 puts the box in front of the label.
        addView(_checkView, 0);
    }

    public CheckBox getCheckView() {
        return _checkView;
    }
}
