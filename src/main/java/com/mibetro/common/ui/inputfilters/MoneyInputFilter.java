package com.mibetro.common.ui.inputfilters;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;

/**
 * Limits the number of digits after the decimal dot, 2 by default.
 */
public class MoneyInputFilter extends DigitsKeyListener
{
    private int digits = 2;

    public MoneyInputFilter(boolean allowSigned)
    {
    	super(allowSigned, true);
    }

    public void setDigits(int d)
    {
        digits = d;
    }

    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        CharSequence out = super.filter(source, start, end, dest, dstart, dend);
        
        // if changed, replace the source
        if (out != null) {
        	source = out;
        	start = 0;
        	end = out.length();
        }

        // Zero means nothing is being inserted, for example a deletion.
        int len = end - start;

        // if deleting, source is empty
        // and deleting can't break anything
        if (len == 0)
            return source;

        int dlen = dest.length();

        // Find the position of the decimal dot in the dest string
        // before the insertion point.
        int dotPos = -1;
        // Only a dot before the insertion point matters, since digits are then being added after
        // it.
        for (int i = 0; i < dstart; i++) {
            char c = dest.charAt(i);
            if (c == '.') {
                dotPos = i;
                break;
            }
        }

        if (dotPos >= 0)
        { // reject if there would be too many digits after the dot
        	// Counts digits already after the dot plus the inserted ones, e.g. "1.23" with one
        	// more digit gives 4 - 2 + 1 = 3 > 2, which is rejected.
        	if (dlen - (dotPos + 1) + len > digits)
                source = "";
        	else
        	{
        		source = new SpannableStringBuilder(source, start, end);
        	}
        	return source;
        }
        else
        {
        	for (int i = start; i < end; i++) {
	        	 char c = source.charAt(i);
	        	 if (c == '.') {
		        	 dotPos = i;
		        	 break;
	        	 }
        	}

        	if (dotPos >= 0)
        	{
	        	// When the dot is inserted, the digits that follow it come from the rest of the
	        	// inserted text and the text after dend.
	        	if (dlen - dend + (end - (dotPos + 1)) > digits)
	        	{
	        		source = "";
	        		return source;
	        	}
        	}
        	
        	source = new SpannableStringBuilder(source, start, end);
        }
        return source;

    }
}
