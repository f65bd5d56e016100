/*
 * Defers turning text into a String until an Android Context is available, so values can be built
 * and serialized without access to resources. Static factories pick a subclass for literals,
 * string resources with arguments, dates, decimal formats and concatenations. Each subclass
 * renders through toString(Context), reports whether it is empty and offers a debug form.
 */
package com.mibetro.common.localization;

import android.content.Context;

import com.mibetro.common.Displayable;
import com.mibetro.common.Tools;
import com.mibetro.corrigonet.R;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Localized String Provider.
 * <p/>
 * With this abstraction we can safely localize DTO objects.
 * <p/>
 * But use this class with caution. It is better to load normal strings from resources as needed.
 */
public abstract class LS implements Serializable {
    private static final long serialVersionUID = -2314713375522201447L;

    public static final LS EMPTY_STRING = LS.fromString("");
    public static final LS SPACE = LS.fromString(" ");
    public static final LS NEW_LINE = LS.fromString("\n");
    public static final LS N_A = LS.fromResId(R.string.Cmn_Value_NotApplicable);

    protected final String TAG = getClass().getName();

    /**
     * Plain toString always throws, so nothing can be rendered without a Context; use
     * toString(Context) for display or toDebugString for logs.
     */
    @Override
    public String toString() {
        throw new RuntimeException("Attempt to show string without localization. " + toDebugString());
    }

    public abstract boolean isEmpty();

    public static LS concat(LS... localizedStrings) {
        return new LSConcat(localizedStrings);
    }

    public static LS fromResId(int stringResId, Serializable... replacements) {
        return new LSResource(stringResId, replacements);
    }

    public static LS fromString(String string) {
        return new LSString(string);
    }

    /**
     * A null value yields N_A instead of a formatter.
     */
    public static LS formatDecimal(int positiveFormatId, int negativeFormatId, BigDecimal value) {
        if (value == null) {
            return N_A;
        }
        return new LSFormattedDecimal(positiveFormatId, negativeFormatId, value);
    }

    public static LS formatMoney(BigDecimal value) {
        return formatDecimal(R.string.Cmn_Money_Positive, R.string.Cmn_Money_Negative, value);
    }

    public static LS formatDecimalQuantity(BigDecimal value) {
        return formatDecimal(R.string.Cmn_DecimalQuantity_Positive, R.string.Cmn_DecimalQuantity_Negative, value);
    }

    public static LS formatDecimalRatePerHour(BigDecimal value) {
        return formatDecimal(R.string.Cmn_MoneyPerHour_Positive, R.string.Cmn_Money_Negative, value);
    }

    public static LS formatDecimalPercentage(BigDecimal value) {
        return formatDecimal(R.string.Cmn_DecimalQuantity_PositivePercentage, R.string.Cmn_DecimalQuantity_NegativePercentage, value);
    }

    /**
     * Splits minutes into hours and a remainder: 135 gives hours 2 and mins 15 with the
     * two-argument resource, while 45 gives the one-argument resource with 45. Negative input
     * truncates toward zero, so -75 gives -1 and -15.
     */
    public static LS formatDuration(int minutes) {
        int hours = minutes / 60;
        int mins = minutes % 60;
        if (hours == 0) {
            return LS.fromResId(R.string.Cmn_Date_Duration_1, mins);
        } else {
            return LS.fromResId(R.string.Cmn_Date_Duration_2, hours, mins);
        }
    }

    /**
     * The date is in milliseconds since the epoch, and the resource supplies the date pattern.
     */
    public static LS fromDate(long date, int formatResID, Serializable... replacements) {
        return new LSDate(date, formatResID, replacements);
    }

    public abstract String toString(Context context);

    public abstract String toDebugString();

    public static String toDebugString(LS localizedString) {
        return localizedString == null ? "null" : localizedString.toDebugString();
    }

    /**
     * Null or empty values, as judged by Tools.isEmpty, become N_A.
     */
    public static LS valueOrNA(LS value) {
        return Tools.isEmpty(value) ? LSDate.N_A : value;
    }

    public static LS valueOrNA(String value) {
        return Tools.isEmpty(value) ? LSDate.N_A : fromString(value);
    }

    /**
     * Only null is replaced; an empty displayable name is returned as it is.
     */
    public static LS valueOrNA(Displayable value) {
        return value == null ? LSDate.N_A : value.getDisplayableName();
    }
}
