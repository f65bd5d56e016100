/*
 * Renders a string resource, formatting it with the stored replacement arguments, any of which may
 * themselves be LS values.
 */
package com.mibetro.common.localization;

import android.content.Context;

import com.mibetro.common.Log;

import java.io.Serializable;
import java.util.Arrays;

/**
 * LS Axuiliary class, translates string from the string resources
 */
class LSResource extends LS {
    private static final long serialVersionUID = 1397174893046551841L;
    private final int _stringResId;
    private final Serializable[] _replacements;

    LSResource(int stringResId, Serializable... replacements) {
        _stringResId = stringResId;
        _replacements = replacements;
    }

    @Override
    public String toString(Context context) {
        // LS replacements are rendered first and written back into the array, so they are plain
        // Strings before formatting and stay that way for later calls.
        for (int i = 0; i < _replacements.length; i++) {
            if (_replacements[i] instanceof LS) {
                LS replacement = (LS) _replacements[i];
                _replacements[i] = replacement.toString(context);
            }
        }
        try {
            // Context.getString fills the resource text with the arguments the way String.format
            // does.
            return context.getString(_stringResId, (Object[]) _replacements);
        } catch (RuntimeException e) {
            Log.e(TAG, "LSResource format failed resId = " + _stringResId + ", replacements = '" + Arrays.toString(_replacements) + "' format string = '" + context.getString(_stringResId) + "'");
            throw e;
        }
    }

    /**
     * Produces output such as "(`ResourceID=42`, 7, (`x`))", with nested LS arguments shown in
     * their own debug form.
     */
    @Override
    public String toDebugString() {
        StringBuilder sb = new StringBuilder();
        sb.append("(`");
        sb.append("ResourceID=" + _stringResId);
        sb.append("`");
        for (int i = 0; i < _replacements.length; i++) {
            sb.append(", ");
            if (_replacements[i] instanceof LS) {
                LS replacement = (LS) _replacements[i];
                sb.append(replacement.toDebugString());
            } else {
                sb.append(_replacements[i]);
            }
        }
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean isEmpty() {
        return (_stringResId == 0);
    }
}
