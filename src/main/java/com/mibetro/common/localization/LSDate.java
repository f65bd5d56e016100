/*
 * Formats an epoch-millisecond timestamp with a SimpleDateFormat pattern taken from a string
 * resource, after that resource's own replacements are applied.
 */
package com.mibetro.common.localization;

import android.content.Context;

import com.mibetro.common.utils.tools.DateTools;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * LS Axuiliary class, holds Date which needs to be formatted
 * according to some {@link java.text.SimpleDateFormat} pattern
 */
class LSDate extends LSResource {
    private final long _date;

    LSDate(long date, int formatResId, Serializable... replacements) {
        super(formatResId, replacements);
        _date = date;
    }

    @Override
    public String toString(Context context) {
        // The resource text after substitution becomes the pattern, which is applied in the
        // default locale at render time.
        String format = super.toString(context);
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(_date));
    }

    @Override
    public String toDebugString() {
        return "(`" + DateTools.formatDateTime_Debug(_date) + "`)";
    }

    /**
     * A timestamp of zero counts as no date.
     */
    @Override
    public boolean isEmpty() {
        return _date == 0;
    }
}
