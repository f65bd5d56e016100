/*
 * Static logging facade over java.util.logging that prefixes each message with a compact thread
 * label and writes records through a rotating file handler. init must run first: it stores the
 * files directory, package name and base file name that getLogger and getAllLogFiles depend on,
 * and attaches the single FileHandler. close detaches and releases that handler, after which init
 * can attach a new one. d and i both log at INFO, w at WARNING and e at SEVERE.
 */
package com.mibetro.common;

import android.content.Context;
import android.os.Debug;

import com.mibetro.corrigonet.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {

    private static final int FILES_COUNT_LIMIT = 2;
    private static final int FILE_SIZE_LIMIT = 1024 * 1024;

    private static String _baseFileName;
    private static File _logFilesDir;
    private static String _nameSpace;
    private static FileHandler _handler;

    public static void init(Context context) {
        if (_handler != null) {
            i("Logger", "File log is already initialized.");
            return;
        }
        _logFilesDir = context.getFilesDir();
        _nameSpace = context.getPackageName();
        _baseFileName = context.getString(R.string.NonTranstlatable_Value_SendLogExtraFileName);

        Logger logger = Logger.getLogger(_nameSpace);
        try {
            // %g is replaced by the generation number, giving up to two files of at most 1 MiB
            // each, named 0.<base> and 1.<base>; true appends to existing files instead of
            // overwriting them.
            _handler = new FileHandler(_logFilesDir + File.separator + "%g." + _baseFileName,
                    FILE_SIZE_LIMIT, FILES_COUNT_LIMIT, true);

            _handler.setFormatter(new LogFormatter());
            logger.addHandler(_handler);
            i("Logger", "File log has been initialized");
        } catch (IOException e) {
            throw new RuntimeException("Logger can't create log file", e);
        }
    }

    public static void close() {
        if (_handler != null) {
            getLogger().removeHandler(_handler);
            _handler.close();
            _handler = null;
        }
    }

    /**
     * Rebuilds the same generation-numbered names the handler uses and returns paths only for
     * files that exist, so the list can hold fewer than two entries or none.
     */
    public static List<String> getAllLogFiles() {
        List<String> files = new ArrayList<String>();
        for (int i = 0; i < Log.FILES_COUNT_LIMIT; i++) {
            try {
                File file = new File(_logFilesDir, i + "." + _baseFileName);
                if (file.exists()) {
                    files.add(file.toString());
                }
            } catch (Exception e) {
                Log.e("LogTask", e.getMessage());
                break;
            }
        }
        return files;
    }

    public static Logger getLogger() {
        return Logger.getLogger(_nameSpace);
    }

    /**
     * Shortens the thread name for log prefixes. Names of four characters or fewer are kept. An
     * IntentService name like IntentService[SyncService] becomes IS:Sync, keeping the first two
     * characters after the bracket and then running up to the next uppercase letter. Otherwise the
     * uppercase letters replace the name if there are two to five of them, so AsyncTask #1 becomes
     * AT, while Thread-5, with only one, stays unchanged.
     */
    private static String formatThreadName() {
        String name = Thread.currentThread().getName();
        if (Tools.isEmpty(name)) {
            name = "??";
        } else {
            int len = name.length();
            if (len > 4) {
                if (name.contains("IntentService")) {
                    int pos = name.indexOf('[');
                    if (pos != -1) {
                        int pos2 = pos + 1;
                        pos2 += 2;
                        if (pos2 > len) {
                            pos2 = len;
                        } else  {
                            while (pos2 < len && (!Character.isUpperCase(name.charAt(pos2)))) {
                                pos2++;
                            }
                        }
                        name = "IS:" + name.substring(pos + 1, pos2);
                        return name;
                    }
                }
                StringBuilder sb = new StringBuilder(10);
                for (int i = 0; i < len; i++) {
                    char c = name.charAt(i);
                    if (Character.isUpperCase(c)) {
                        sb.append(c);
                    }
                }
                if (sb.length() >= 2 && sb.length() <= 5) {
                    name = sb.toString();
                }
            }
        }
        return name;
    }
    /**
     * Produces, e.g., [AT 23] Sync: done for thread id 123, since only the last two digits of the
     * id are kept.
     */
    private static String format(String tag, String message) {
        String name = formatThreadName();
        return String.format("[%s %d] %s: %s", name,
                (Thread.currentThread().getId()%100),
                tag, message);
    }

    public static void d(String tag, String message) {
        getLogger().log(Level.INFO, format(tag, message));
    }

    public static void d(String tag, String message, Throwable ex) {
        getLogger().log(Level.INFO, format(tag, message), ex);
    }

    public static void i(String tag, String message) {
        getLogger().log(Level.INFO, format(tag, message));
    }

    public static void w(String tag, String message) {
        getLogger().log(Level.WARNING, format(tag, message));
    }

    public static void e(String tag, String message) {
        getLogger().log(Level.SEVERE, format(tag, message));
    }

    public static void e(String tag, String message, Throwable ex) {
        getLogger().log(Level.SEVERE, format(tag, message), ex);
    }

    /**
     * Heap sizes and free memory are divided by 1024 before printing; an empty message adds a
     * colon and a line break so the figures start on a new line.
     */
    public static void logMemory(String tag, String message) {
        Debug.MemoryInfo memInfo = new  Debug.MemoryInfo();
        Debug.getMemoryInfo(memInfo);
        d("mem "+tag, Tools.nvl(message) +
                (Tools.isEmpty(message) ? ":\r\n" : "") +
                    " allocated heap = " + Debug.getNativeHeapAllocatedSize()/1024
                    + ", free heap = " + Debug.getNativeHeapFreeSize()/1024
                    + ", free memory = " + Runtime.getRuntime().freeMemory()/1024
                    + ", dalvik PSS = " + memInfo.dalvikPss
                    + ", native PSS = " + memInfo.nativePss
                    + ", other PSS = " + memInfo.otherPss
                );

    }

    public static void logBattery(String tag, Context context) {
        d(tag, "battery = " + Tools.getBatteryLevel(context) + "%");
    }

}
