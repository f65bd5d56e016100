/*
 * Wraps a fixed String that is returned unchanged whatever the Context, so no localization is
 * applied.
 */
package com.mibetro.common.localization;

import android.content.Context;

import com.mibetro.common.Tools;

/**
 * Axuiliary class, returns static string
 */
class LSString extends LS {
    private static final long serialVersionUID = 3986822718906060492L;
    private final String _string;

    LSString(String string) {
        _string = string;
    }

    @Override
    public String toString(Context context) {
        return _string;
    }

    @Override
    public String toDebugString() {
        return "(`" + _string + "`)";
    }

    @Override
    public boolean isEmpty() {
        // Emptiness is decided by Tools.isEmpty on the wrapped string.
        return Tools.isEmpty(_string);
    }
};
