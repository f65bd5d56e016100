/*
 * Static helpers that each build a new DefaultFieldLayout or HeaderView for the given context and
 * apply at most one style call before returning it. Nothing is cached, so each call yields a
 * separate view.
 */
package com.mibetro.common.ui.controls;

import android.content.Context;

/**
 * Creates a new pre-styled row or header on each call.
 */
public final class FieldFactory {
    /**
     * Private so the class is used only through its static methods.
     */
    private FieldFactory() {
    }

    public static DefaultFieldLayout getDefaultField(Context context) {
        return new DefaultFieldLayout(context);
    }

    public static DefaultFieldLayout getValueAccentedField(Context context) {
        DefaultFieldLayout field = new DefaultFieldLayout(context);
        field.applyValueAccentedStyle();
        return field;
    }

    public static DefaultFieldLayout getLabelAccentedField(Context context) {
        DefaultFieldLayout field = new DefaultFieldLayout(context);
        field.applyLabelAccentedStyle();
        return field;
    }

    public static DefaultFieldLayout getLabelOnlyField(Context context) {
        DefaultFieldLayout field = new DefaultFieldLayout(context);
        field.applyLabelOnlyStyle();
        return field;
    }

    public static HeaderView getHeaderField(Context context) {
        return new HeaderView(context);
    }

    public static HeaderView getHeaderNoDividerField(Context context) {
        HeaderView header = new HeaderView(context);
        // A new header draws its divider by default, so only this variant needs a call.
        header.setDivider(false);
        return header;
    }
}
