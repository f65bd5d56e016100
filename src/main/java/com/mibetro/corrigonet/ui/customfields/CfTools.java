/*
 * Converts custom field values between the server's US-locale text formats ("M/d/yyyy" for dates,
 * "h:mm a" for times) and the forms the app uses. Server strings become millisecond values for the
 * edit pickers, picker values become server strings again, and any value becomes localized display
 * text by field type. Parse failures produce null internally and fall back to the current time or
 * to the raw text.
 */
package com.mibetro.corrigonet.ui.customfields;

import com.mibetro.common.CurrentTimeProvider;
import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.staticdata.CustomFieldType;

import java.math.BigDecimal;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CfTools {
    private static final String SERVER_DATE_FORMAT = "M/d/yyyy";
    private static final String SERVER_TIME_FORMAT = "h:mm a";
    /**
     * Locale.US keeps month names, digits and the AM/PM marker fixed whatever the device locale
     * is.
     */
    private static final SimpleDateFormat SERVER_DATE_FORMATTER = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US);
    private static final SimpleDateFormat SERVER_TIME_FORMATTER = new SimpleDateFormat(SERVER_TIME_FORMAT, Locale.US);
    
    private CfTools() {
    }

    private static Date parseTimeValueFromServerString(String timeString) {
        if (Tools.isEmpty(timeString)) return null;
        // The position-based parse returns null instead of throwing on text like "soon". Text that
        // follows a valid prefix, as in "9:30 PM extra", is ignored.
        ParsePosition pos = new ParsePosition(0);
        return SERVER_TIME_FORMATTER.parse(timeString, pos);
    }

    private static Date parseDateValueFromServerString(String dateString) {
        if (Tools.isEmpty(dateString)) return null;
        ParsePosition pos = new ParsePosition(0);
        return SERVER_DATE_FORMATTER.parse(dateString, pos);
    }

    public static long getEditDateValueFromServerString(String dateString) {
        Date d = parseDateValueFromServerString(dateString);
        // An empty or unparseable value falls back to the current local time, so the picker opens
        // at now.
        return (d != null) ? d.getTime() : CurrentTimeProvider.currentLocalTime();
    }

    public static long getEditTimeValueFromServerString(String timeString) {
        Date d = parseTimeValueFromServerString(timeString);
        // Only a time of day is parsed, so the date part of the result is the formatter's default
        // day.
        return (d != null) ? d.getTime() : CurrentTimeProvider.currentLocalTime();
    }

    public static String getServerStringForDate(long date) {
        return SERVER_DATE_FORMATTER.format(new Date(date));
    }

    public static String getServerStringForTime(long time) {
        return SERVER_TIME_FORMATTER.format(new Date(time));
    }


    public static LS getDisplayableValue(String value, CustomFieldType type) {
        // An empty value is handled before the type check, so an empty BOOL shows blank rather
        // than No.
        if (Tools.isEmpty(value)) return LS.EMPTY_STRING;
        if (type == null) return LS.fromString(value);
        switch (type) {
            case BOOL:
                // Any value other than exactly "1", including "true", is shown as No.
                return LS.fromResId("1".equals(value) ? R.string.Cmn_Value_Yes : R.string.Cmn_Value_No);
            case MONEY:
                try {
                    // "12.50" is formatted as money. "abc" and " 12.5" both throw, because
                    // BigDecimal rejects surrounding spaces, and fall through to the trimmed raw
                    // text.
                    return Tools.formatMoney(new BigDecimal(value));
                } catch (NumberFormatException e) {
                    //do nothing
                }
                return LS.fromString(value.trim());
            case DATE:
                 Date parsedValue = parseDateValueFromServerString(value);
                // An unparseable date is shown raw and untrimmed.
                return (parsedValue == null) ? LS.fromString(value) : DateTools.formatDate(parsedValue.getTime());
            case TIME:
                parsedValue = parseTimeValueFromServerString(value);
                return (parsedValue == null) ? LS.fromString(value) : DateTools.formatTime(parsedValue.getTime());
            default:
                return LS.fromString(value.trim());
        }
    }
}
