package com.mibetro.common.utils.tools;

import com.mibetro.common.Tools;

import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Value formats of the server protocol: dates as "yyyy-MM-dd'T'HH:mm:ss", booleans as "1"/"0" and
 * length prefixes as 4 big-endian bytes.
 */
public final class JCServiceTools {
    private static final String JCSERVICE_DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    private JCServiceTools() {
    }

    public static byte[] convertIntToByte(int value) {
        // ByteBuffer is big-endian by default: 258 gives {0, 0, 1, 2}.
        return ByteBuffer.allocate(Integer.SIZE / 8).putInt(value).array();
    }

    public static int convertByteToInt(byte[] bytes) {
        // Only the first 4 bytes are read; fewer than 4 throws BufferUnderflowException.
        return ByteBuffer.wrap(bytes).getInt();
    }

    public static String formatJCServiceDateTime(long date) {
        // A new formatter per call, since SimpleDateFormat is not thread-safe. The device time
        // zone is used and no offset is written.
        return new SimpleDateFormat(JCSERVICE_DATE_TIME_FORMAT, Locale.US).format(new Date(date));
    }

    public static String formatJCServiceUTCDateTime(long date) {
        SimpleDateFormat format = new SimpleDateFormat(JCSERVICE_DATE_TIME_FORMAT, Locale.US);
        // Same text in UTC: 0 gives "1970-01-01T00:00:00".
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(date));
    }

    /**
     * "1" or "true" in any case is true; anything else, null included, is false.
     */
    public static boolean parseJCServiceBool(String value) {
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    /**
     * Null or empty text gives 0, which means the date is not set.
     */
    public static long parseJCServiceDateTime(String value) {
        if (Tools.isEmpty(value)) {
            return 0;
        }
        try {
            // Parsed in the device time zone, so this reverses formatJCServiceDateTime, not the
            // UTC variant. Default lenient parsing rolls out-of-range fields over instead of
            // failing.
            return new SimpleDateFormat(JCSERVICE_DATE_TIME_FORMAT, Locale.US).parse(value).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("Invalid date '" + value + "'", e);
        }
    }
}
