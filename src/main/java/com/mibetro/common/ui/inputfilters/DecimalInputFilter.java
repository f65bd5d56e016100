package com.mibetro.common.ui.inputfilters;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;

import com.mibetro.common.Tools;

/** Decimal number filter, similar to {@link MoneyInputFilter}, that can also restrict total length and number of digits before dot
 *  Allows to input empty string */
public class DecimalInputFilter extends DigitsKeyListener {

    /**
     * Zero turns off a limit, so a limit of zero digits cannot be expressed.
     */
    private static final int IGNORE_CHECK = 0;
    
    private boolean _allowSigned = false; 
    private int _totalLength;
    private int _beforeDot; // restrict digits before dot
    private int _afterDot; // restrict digits after dot

    private DecimalInputFilter(boolean allowSigned, int totalLength, int beforeDot, int afterDot) {
        super(allowSigned, true);
    
        _allowSigned = allowSigned;
        _totalLength = totalLength;
        _beforeDot = beforeDot;
        _afterDot = afterDot;
    }

    /** Money custom field - signed number, up to 15 characters in total, 2 digits after dot */
    public static DecimalInputFilter create7xMoneyCustomFieldFilter() {
        return new DecimalInputFilter(true, 15, IGNORE_CHECK, 2);
    }

    public static DecimalInputFilter create7xFloatCustomFieldFilter() {
        return new DecimalInputFilter(true, 15, IGNORE_CHECK, IGNORE_CHECK);
    }
    
    /** Cost or price - signed number, up to 7 digits before dot */
    public static DecimalInputFilter createCostPriceFilter(int afterDot) {
        return new DecimalInputFilter(true, IGNORE_CHECK, 7, afterDot);
    }

    /** Cost quantity - unsigned number, up to 7 digits before dot, 2 after dot */
    public static DecimalInputFilter createCostQuantityFilter() {
        return new DecimalInputFilter(false, IGNORE_CHECK, 7, 2);
    }

    /** NTE - unsigned number, up to 6 digits before dot, 2 after dot */
    public static DecimalInputFilter create7xNteFilter() {
        return new DecimalInputFilter(false, IGNORE_CHECK, 6, 2);
    }
    
    @Override
    public CharSequence filter(CharSequence source, int start, int end,
            Spanned dest, int dstart, int dend) {

        // The base listener may drop characters that are not digits, a sign or a dot; the checks
        // below then run on what it kept.
        CharSequence out = super.filter(source, start, end, dest, dstart, dend);
        
        // if changed, replace the source
        if (out != null) {
            source = out;
            start = 0;
            end = out.length();
        }

        // resulting text after the edit
        final String nv = dest.subSequence(0, dstart).toString() + source.toString() + dest.subSequence(dend, dest.length());
        
        // Returning the replaced part of dest rejects the edit by keeping the old text.
        return isValid(nv) ? new SpannableStringBuilder(source, start, end) :
            dest.subSequence(dstart, dend);
    }

    private boolean checkAfterDot(final String amount) {
        if (IGNORE_CHECK == _afterDot)
            return true;
        
        final int ft = amount.indexOf('.');
        if (-1 == ft) // no dots
            return true;
        final int lt = amount.lastIndexOf('.');
        if (ft != lt) // more than one dot
            return false;
        
        // Counts the characters after the dot, e.g. "12.345" with dot at 2 gives 6 - 2 = 4 <= 3,
        // which is false, so three decimals are rejected when the limit is 2.
        return amount.length() - lt <= _afterDot + 1;
    }
    
    private boolean isValid(final String amount) {

        if (Tools.isEmpty(amount)) // allow empty string
            return true;
        
        if (_totalLength != IGNORE_CHECK && amount.length() > _totalLength)
            return false;
        
        if (!checkAfterDot(amount))
            return false;
        
        if (_beforeDot != IGNORE_CHECK) {
            // Allows an optional leading minus and up to _beforeDot digits before the dot, e.g.
            // "-1234567.5" passes when _beforeDot is 7.
            final String regExp = String.format("^%s[0-9]{0,%d}(\\..*)?$",
                    _allowSigned ? "(\\-)?" : "", // sign
                    _beforeDot 
                    );
            if (!amount.matches(regExp))
                return false;
        }
        return true;
    }
}
