/*
 * Formats each log record as one bracketed line with timestamp, level and process id followed by
 * the message; a record carrying a throwable gets its message and stack trace on the following
 * lines.
 */
package com.mibetro.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class LogFormatter extends Formatter {

    private static final SimpleDateFormat DATE_FORMAT =
            new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    @Override
    public String format(LogRecord record) {
        StringBuilder buf = new StringBuilder(1000);

        buf.append("[").append(formatDate(record.getMillis())).append("] ");
        buf.append("[").append(record.getLevel()).append("] ");
        buf.append("[").append(android.os.Process.myPid()).append("] ");
        // The spacing leaves a double gap before the dash, e.g. [INFO] [4120]  - text.
        buf.append(" - ").append(record.getMessage());

        Throwable thrown = record.getThrown();
        if (thrown != null) {
            buf.append(LINE_SEPARATOR);
            buf.append(thrown.getMessage());

            buf.append(LINE_SEPARATOR);
            buf.append(android.util.Log.getStackTraceString(thrown));
        }

        // Each record ends with the platform line separator, so consecutive records stay on
        // separate lines.
        buf.append(LINE_SEPARATOR);

        return buf.toString();
    }

    private String formatDate(long millisecs) {
        Date date = new Date(millisecs);
        return DATE_FORMAT.format(date);
    }

}
