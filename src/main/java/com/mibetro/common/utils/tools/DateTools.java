package com.mibetro.common.utils.tools;

import com.mibetro.common.CurrentTimeProvider;
import com.mibetro.common.localization.LS;
import com.mibetro.corrigonet.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Dates are epoch milliseconds in the device's time zone. A date part is the midnight that starts
 * the day; a time inside a date keeps the time of day on 1 January 1970.
 */
public final class DateTools {
    /**
     * Fixed to Locale.US, so the digits and layout do not depend on the device locale.
     */
    private static final String DEBUG_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    private DateTools() {
    }

    public static LS formatDate(long date) {
        return LS.fromDate(date, R.string.Cmn_Date_DateFormat);
    }

    public static LS formatTime(long date) {
        return LS.fromDate(date, R.string.Cmn_Date_TimeFormat);
    }

    public static LS formatDateTime(long date) {
        return formatDateTime(date, false);
    }

    /**
     * Relative: a date on the current day shows only its time.
     */
    public static LS formatDateTime(long date, boolean isRelative) {
        // Both sides are midnights, so any time on the current day matches.
        if (isRelative && getDatePart(date) == getToday()) {
            return formatTime(date);
        }
        return LS.concat(formatDate(date), LS.SPACE, formatTime(date));
    }

    public static LS formatDateTimeRelative(long date) {
        return formatDateTime(date, true);
    }

    public static String formatDateTime_Debug(long date) {
        // A new SimpleDateFormat is made on each call, because instances must not be shared
        // between threads.
        return new SimpleDateFormat(DEBUG_DATE_TIME_FORMAT, Locale.US).format(new Date(date));
    }

    public static String formatTimeIntervalDbg(long millis) {
        // Hours do not wrap at 24. For example, 3723004 ms gives "1:02:03.004".
        return String.format(Locale.US, "%d:%02d:%02d.%03d", TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) % 60, TimeUnit.MILLISECONDS.toSeconds(millis) % 60, millis % 1000);
    }

    public static LS formatTimePeriodHM(int minutes) {
        return LS.formatDuration(minutes);
    }

    /**
     * Like formatTimePeriodHM, with whole days split off first.
     */
    public static LS formatTimePeriodDHM(int minutes) {
        // For example, 1530 minutes give 1 day plus a rest of 90 minutes, which is 1 hour 30.
        int days = minutes / (24 * 60);
        if (days == 0) {
            return LS.formatDuration(minutes);
        }
        int rest = minutes % (24 * 60);
        return LS.fromResId(R.string.Cmn_Date_Duration_3, days, rest / 60, rest % 60);
    }

    /**
     * Minutes and seconds, e.g. 90 gives "1:30".
     */
    public static String formatTimePeriodSeconds(long seconds) {
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public static int roundMillisToSeconds(long millis) {
        // Halves round up: 1500 gives 2 and 1499 gives 1.
        return (int) Math.round(millis / 1000.0);
    }

    public static long getDatePart(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long getTimeInsideDate(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        // Keeps the local clock time, so the resulting milliseconds depend on the zone's offset on
        // 1 January 1970.
        calendar.set(1970, Calendar.JANUARY, 1);
        return calendar.getTimeInMillis();
    }

    public static long getTimeInsideDateWithoutSeconds(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getTimeInsideDate(date));
        // Seconds are cut off, not rounded.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long setTimeInsideDate(long date, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // Starting from midnight leaves seconds and milliseconds at 0. The lenient Calendar rolls
        // an hour of 24 over into the next day.
        calendar.setTimeInMillis(getDatePart(date));
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar.getTimeInMillis();
    }

    /**
     * The day of the first value with the time of day of the second.
     */
    public static long mergeDateAndTime(long date, long time) {
        // Each field is read in the device's time zone.
        Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.setTimeInMillis(time);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        calendar.set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, timeCalendar.get(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, timeCalendar.get(Calendar.MILLISECOND));
        return calendar.getTimeInMillis();
    }

    public static long getToday() {
        return getDatePart(CurrentTimeProvider.currentLocalTime());
    }

    public static long getNextDate(long date) {
        return addDays(date, 1);
    }

    public static long getPrevDate(long date) {
        return addDays(date, -1);
    }

    private static long addDays(long date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        // Adding calendar days keeps the clock time across a daylight saving change, which adding
        // 24 hours would not.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTimeInMillis();
    }

    /**
     * Whole days from the day of the first value to the day of the second; negative when the
     * second is earlier.
     */
    public static int daysBetween(long from, long to) {
        // Rounded, since a day with a daylight saving change is an hour shorter or longer.
        return (int) Math.round((getDatePart(to) - getDatePart(from)) / (double) TimeUnit.DAYS.toMillis(1));
    }

    /**
     * Soft: a value in the current minute still counts as future, since picked times have no
     * seconds.
     */
    public static boolean isInFutureSoft(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(CurrentTimeProvider.currentLocalTime());
        // With now at 10:15:40, a value of 10:15:00 still counts as future.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return date >= calendar.getTimeInMillis();
    }
}
