/*
 * Formats a BigDecimal with a DecimalFormat pattern built from one or two string resources.
 */
package com.mibetro.common.localization;

import android.content.Context;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * LS Axuiliary class, holds BigDecimal value which needs to be formatted
 * according to DecimalFormat
 */
public class LSFormattedDecimal extends LS {
    private static final long serialVersionUID = 5798639659671956948L;
    private final int _positiveFormatId;
    private final int _negativeFormatId;
    private final BigDecimal _value;

    public LSFormattedDecimal(int positiveFormatId, int negativeFormatId, BigDecimal value) {
        _positiveFormatId = positiveFormatId;
        _negativeFormatId = negativeFormatId;
        _value = value;
    }

    @Override
    public String toDebugString() {
        StringBuilder sb = new StringBuilder();
        sb.append("('");
        sb.append("PositiveFormatId=").append(_positiveFormatId);
        sb.append(" NegativeFormatId=").append(_negativeFormatId);
        sb.append("' ");
        sb.append(" value='").append(_value).append("'");
        sb.append(")");
        return sb.toString();
    }

    @Override
    public String toString(Context context) {
        // When both ids are set, the pattern is "positive;negative" in DecimalFormat syntax, where
        // the second part supplies the negative prefix and suffix. For example, "0.00" and
        // "(0.00)" turn -5 into "(5.00)". A negative id of 0 leaves only the positive pattern, and
        // DecimalFormat then marks negatives with a minus sign.
        String format = context.getString(_positiveFormatId);
        if (_negativeFormatId != 0) {
            format += ";" + context.getString(_negativeFormatId);
        }
        DecimalFormat decimalFormat = new DecimalFormat(format);
        return decimalFormat.format(_value);
    }

    /**
     * Emptiness depends only on the positive format id, not on the value.
     */
    @Override
    public boolean isEmpty() {
        return _positiveFormatId == 0;
    }
}
