/*
 * Wraps Android's standard length limit so that text is measured with
 * StringTools.newLineAwareLength instead of plain character count. The static
 * convertStandardLengthFilter overloads work as a chain: the TextView version reads the control's
 * filters, the array version finds the first LengthFilter, and the single-filter version reads its
 * private limit by reflection and builds this filter from it. filter then computes how much room
 * the existing text leaves around the replaced range and truncates the incoming text to fit.
 */
package com.mibetro.common.ui.controls;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.TextView;

import com.mibetro.common.Log;
import com.mibetro.common.utils.tools.StringTools;

import java.lang.reflect.Field;

/**
 * Length filter that counts line breaks when measuring text length.
 */
public class NewLineAwareLengthInputFilter implements InputFilter {
    private static final String TAG = NewLineAwareLengthInputFilter.class.getSimpleName();
    private final int _maxLength;

    public NewLineAwareLengthInputFilter(int maxLength) {
        _maxLength = maxLength;
    }

    public static InputFilter convertStandardLengthFilter(InputFilter.LengthFilter lengthFilter) {
        InputFilter result = lengthFilter;
        try {
            // Reads the platform's private "mMax" field; if it is absent or inaccessible, the
            // catch logs and the original filter is returned unchanged.
            Field maxField = InputFilter.LengthFilter.class.getDeclaredField("mMax");
            maxField.setAccessible(true);
            int max = (Integer)maxField.get(lengthFilter);
            result = new NewLineAwareLengthInputFilter(max);
        } catch (Exception e) {
            // if we can't get maxLength for some reasons we will use old filter.
            Log.e(TAG, "Failed to get max length from lengthFilter", e);
        }
        return result;
    }

    public static InputFilter[] convertStandardLengthFilter(InputFilter[] filters) {
        InputFilter[] result = filters;
        for (int i=0; i<filters.length; i++) {
            InputFilter filter = filters[i];
            if (filter instanceof InputFilter.LengthFilter) {
                // Only the first LengthFilter is replaced, in a new array, so the caller's array
                // is left untouched; with no LengthFilter the same array comes back.
                result = new InputFilter[filters.length];
                System.arraycopy(filters, 0, result, 0, filters.length);
                result[i] = convertStandardLengthFilter((InputFilter.LengthFilter)filter);
                break;
            }
        }
        return result;
    }

    public static void convertStandardLengthFilter(TextView control) {
        InputFilter[] filters = control.getFilters();
        control.setFilters(convertStandardLengthFilter(filters));
    }
    
    public int getMaxLength() {
        return _maxLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int sourceStart, int sourceEnd, Spanned dest, int destStart, int destEnd) {
        CharSequence result;
        // An empty source is a deletion; returning null tells Android to accept the change as
        // proposed.
        if (source.length() == 0) {
            result = null;
        } else {
            String destBefore = destStart > 0 ? dest.subSequence(0, destStart).toString() : "";
            String destAfter = destEnd < dest.length() ? dest.subSequence(destEnd, dest.length()).toString() : "";
            // Example without line breaks: max 10, dest "abcdef", replacing range 2..4 leaves "ab"
            // and "ef", so 10 - (2 + 2) = 6 characters may be inserted.
            int maxAllowedToAdd = _maxLength - (StringTools.newLineAwareLength(destBefore) + StringTools.newLineAwareLength(destAfter));
            // An empty result rejects the whole insertion once no room is left.
            result = maxAllowedToAdd <= 0 ? "" : StringTools.newLineAwareTruncate(source, maxAllowedToAdd);
        }
        return result;
    }
}
