/*
 * Static helpers shared across the app: ordering and null-safe equality, string and number
 * formatting, stream and file reading, reflective construction through no-argument, copy or
 * ParcelReader constructors, device and build details for server logs, and readable dumps of
 * intents, bundles and stack traces. The reflective methods share lookup helpers that scan
 * declared constructors of any visibility and make the chosen one accessible. Creation failures
 * are rethrown as RuntimeException, while the has... checks turn them into false.
 */
package com.mibetro.common;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.utils.tools.Predicate;
import com.mibetro.common.utils.tools.StringTools;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Tools {

    private static final String TAG = "Tools";

    public static final String[] EMPTY_STRING_ARRAY = new String[0];
    public static final int[] EMPTY_INT_ARRAY = new int[0];

    private Tools(){}

    /**
     * Returns -1, 0 or 1 by comparison rather than subtraction, so extreme values such as
     * Integer.MIN_VALUE and 1 still give -1 instead of overflowing.
     */
    public static int compare(int a, int b) {
        return a == b ? 0 : ((a < b) ? -1 : 1);
    }

    public static int compare(long a, long b) {
        return a == b ? 0 : ((a < b) ? -1 : 1);
    }

    public static boolean isEmpty(CharSequence s) {
        return StringTools.isEmpty(s);
    }


    public static String nvl(String s) {
        return StringTools.nvl(s);
    }

    public static boolean isEmpty(LS s) {
        return StringTools.isEmpty(s);
    }

    /**
     * Two nulls are equal, a single null is unequal to anything, otherwise equals decides.
     */
    public static boolean isEqualSafe(Object o1, Object o2) {
        return o1 == o2 ? true : (o1 == null || o2 == null ? false : o1.equals(o2));
    }

    public static void assertTrue(String message, boolean check) {
        if (!check) {
            throw new IllegalStateException(message);
        }
    }

    public static LS formatMoney(BigDecimal value) {
        return LS.formatMoney(value);
    }

    /**
     * Strips trailing zeros without exponent notation, e.g. 2.500 gives 2.5 and 100.00 gives 100.
     */
    public static String formatQuantity(BigDecimal value) {
        return value.stripTrailingZeros().toPlainString();
    }

    /**
     * Loops because read may return fewer bytes than asked; on early end of stream the result is
     * trimmed, e.g. size 10 with 6 bytes left returns 6 bytes, and an empty stream returns an
     * empty array.
     */
    public static byte[] readFromStream(InputStream is, int size) throws IOException {
        byte[] data = new byte[size];
        int pos = 0;

        while (pos < size) {
            int readed = is.read(data, pos, size - pos);
            if (readed == -1) {
                break;
            }
            pos += readed;
        }

        if (pos < size) {
            if (pos <= 0) {
                data = new byte[0];
            } else {
                byte[] tmpData = new byte[pos];
                System.arraycopy(data, 0, tmpData, 0, pos);
                data = tmpData;
            }
        }
        return data;
    }

    /**
     * The stream is closed in finally, so it is released even when reading throws.
     */
    public static byte[] readFromFile(File file) throws IOException {
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            return readAllFromStream(is);
        } finally {
            Tools.closeSafe(is);
        }
    }

    /**
     * The buffer starts at the larger of available() and 8192 bytes and grows as 8192-byte chunks
     * are copied in until read returns -1.
     */
    public static byte[] readAllFromStream(InputStream is) throws IOException {
        ByteArrayOutputStream memCache =
                new ByteArrayOutputStream(is.available() > 8 << 10 ? is.available() : 8 << 10);
        byte[] buf = new byte[8 << 10];
        for (;;) {
            int readed = is.read(buf, 0, 8 << 10);
            if (readed == -1) {
                break;
            }
            memCache.write(buf, 0, readed);
        }
        memCache.flush();
        return memCache.toByteArray();
    }

    /**
     * Null is ignored, and an IOException from close is only logged rather than thrown.
     */
    public static void closeSafe(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.d("Tools closeSafe", "Failed to close " + closeable + " \r\nException: " + e);
            }
        }
    }

    /**
     * Goes through Class.newInstance and wraps any failure, including checked ones, in a
     * RuntimeException.
     */
    public static <T> T newInstance(Class<T> cl) {
        try {
            return cl.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Failed to create instance: '" + cl + "'", e);
        }
    }

    /**
     * Requires a constructor taking one argument whose type accepts the source object's class,
     * e.g. Foo(Foo other), and invokes it even if private.
     */
    @SuppressWarnings("unchecked")
    public static <T> T copyInstance(T src) {
        if (src == null) {
            throw new IllegalArgumentException("source is null");
        }
        Class<?> cl = src.getClass();
        try {
            Constructor<T> c = (Constructor<T>) getCopyConstructor(cl);
            c.setAccessible(true);
            return c.newInstance(src);
        } catch (Exception e) {
            throw new RuntimeException("Failed to create instance: '" + cl + "'", e);
        }
    }

    private static <T> Constructor<T> getCopyConstructor(Class<?> cl)
        throws NoSuchMethodException {
        Constructor<?>[] cc = cl.getDeclaredConstructors();
        for (Constructor<?> c : cc) {
            Class<?>[] pTypes = c.getParameterTypes();
            // Any supertype parameter qualifies, including Object, and the first match in declared
            // order is returned.
            if (pTypes.length == 1 && pTypes[0].isAssignableFrom(cl)) {
                @SuppressWarnings("unchecked")
                Constructor<T> constructor = (Constructor<T>) c;
                return constructor;
            }
        }
        throw new NoSuchMethodException("Can't find default constructor for class '" + cl + "'");
    }

    /**
     * Finds a declared constructor with no parameters, regardless of visibility.
     */
    @SuppressWarnings("unchecked")
    private static <T> Constructor<T> getDefaultConstructor(Class<T> clazz)
            throws NoSuchMethodException {
        Constructor<?>[] cc = clazz.getDeclaredConstructors();
        for (Constructor<?> c : cc) {
            Class<?>[] pTypes = c.getParameterTypes();
            if (pTypes.length == 0) {
                return (Constructor<T>) c;
            }
        }
        throw new NoSuchMethodException("Can't find default constructor for class '" + clazz + "'");
    }

    @SuppressWarnings("unchecked")
    private static <T> Constructor<T> getParcelReaderConstructor(Class<T> clazz)
            throws NoSuchMethodException {
        Constructor<?>[] cc = clazz.getDeclaredConstructors();
        for (Constructor<?> c : cc) {
            Class<?>[] pTypes = c.getParameterTypes();
            // Matches only a parameter declared exactly as ParcelReader; a constructor taking a
            // subtype or supertype is not picked.
            if (pTypes.length == 1) {
                if (pTypes[0] == ParcelReader.class) {
                    return (Constructor<T>) c;
                }
            }
        }
        throw new NoSuchMethodException("Can't find default constructor for class '" + clazz + "'");
    }

    /**
     * Unlike newInstance, this can call a private no-argument constructor because it is made
     * accessible first.
     */
    public static <T> T newPrivateInstance(Class<T> cl) {
        try {
            Constructor<T> c = getDefaultConstructor(cl);
            c.setAccessible(true);
            return c.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Failed to create instance: '" + cl + "'", e);
        }
    }

    public static <T> T newPrivateInstance(Class<T> cl, ParcelReader in) {
        try {
            Constructor<T> c = getParcelReaderConstructor(cl);
            c.setAccessible(true);
            return c.newInstance(in);
        } catch (Exception e) {
            throw new RuntimeException("Failed to create instance: '" + cl + "'", e);
        }
    }

    /**
     * Reports whether newPrivateInstance(cl, in) could find its constructor, returning false
     * instead of throwing.
     */
    public static <T> boolean hasParcelReaderConstructor(Class<T> cl) {
        try {
            getParcelReaderConstructor(cl);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static <T> boolean hasCopyConstructor(Class<T> cl) {
        try {
            getCopyConstructor(cl);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * After an interruption the thread's interrupt flag is set again, so callers can still detect
     * it after the shortened sleep.
     */
    public static void sleep(long mls) {
        try {
            Thread.sleep(mls);
        } catch (InterruptedException e) {
            Log.d(TAG, "Sleep was interrupted.", e);
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Checks the leading character of versionName, so 7.2 and 70.1 both match while 17.0 does not;
     * when the package lookup fails the version is empty and this returns false.
     */
    public static boolean is7xBuild(Context con) {
        return getBuildVersion(con).startsWith("7");
    }

    public static String getBuildVersion(Context con) {
        String version = "";
        try {
            PackageInfo pi = con.getPackageManager().getPackageInfo(con.getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "App Version Name is empty", e);
        }

        return version;
    }

    /**
     * Comma-separated product, manufacturer, brand, model and OS release from Build.
     */
    public static String getDeviceInfo() {
        return Build.PRODUCT + ", "
                + Build.MANUFACTURER + ", "
                + Build.BRAND + ", "
                + Build.MODEL + ", "
                + Build.VERSION.RELEASE;
    }

    public static String getDeviceInfoForServerLog(Context con) {
        return "Android: " + getDeviceInfo()
                + " Application Version: " + getBuildVersion(con);
    }

    /**
     * Returns the full printStackTrace text, including any causes.
     */
    public static String getStackTrace(Throwable th) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        th.printStackTrace(pw);
        return sw.toString();
    }

    public static String getCurrentStackTrace() {
        StackTraceElement[] els = Thread.currentThread().getStackTrace();
        StringBuilder sb = new StringBuilder();
        sb.append("Stack trace:\r\n");
        // frames up to and including this method are skipped
        boolean inside = true;
        // Each frame after the marker is written on its own line; if no frame matches the marker,
        // only the header is returned.
        for (StackTraceElement el : els) {
            if (!inside) {
                sb.append(el).append("\r\n");
            }
            if (el.getClassName().contains("Tools")
                    && "getCurrentStackTrace".equals(el.getMethodName())) {
                inside = false;
            }
        }
        return sb.toString();
    }

    public static String getShortClassName(Object o) {
        return getShortClassName(o.getClass());
    }

    /**
     * getSimpleName is empty for anonymous classes, so those fall back to the full binary name.
     */
    public static String getShortClassName(Class<?> clazz) {
        String name = clazz.getSimpleName();
        return isEmpty(name) ? clazz.getName() : name;
    }

    /**
     * Unparcelling errors are turned into the returned text, and the data URI is appended when
     * present.
     */
    public static String getExtrasInfoForLog(Intent intent) {
        String extras = null;
        if (intent == null) {
            extras = "intent = null";
        } else {
            try {
                extras = getBundleInfoForLog(intent.getExtras());
                if (intent.getData() != null) {
                    extras += " URI = " + intent.getData();
                }
            } catch (Exception e) {
                extras = "Failed to unparcel intent: " + e;
            }
        }
        return extras;
    }

    public static String getBundleInfoForLog(Bundle extras) {
        String bundleInfo = null;
        if (extras == null) {
            bundleInfo = "bundle = null";
        } else {
            try {
                extras.getBoolean("fake", false); // force unparcelling
                bundleInfo = extras.toString();
            } catch (Exception e) {
                bundleInfo = "Failed to unparcel bundle: " + e;
            }
        }
        return bundleInfo;
    }

    /**
     * Adds 0.5 before truncating so the result rounds to the nearest pixel, e.g. 3 dp at density
     * 1.5 is 4.5, and adding 0.5 gives 5.
     */
    public static int dp2px(Context con, int dp) {
        float scale = con.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
    
	/**
	 * Returns a new list of the matching elements in iteration order, leaving src unchanged.
	 */
	public static <T> List<T> filter(Collection<T> src, Predicate<T> predicate) {
		List<T> filtered = new ArrayList<T>();
		for(T o : src){
			if(predicate.matches(o)){
				filtered.add(o);
			}
		}
		return filtered;
	}
    
	public static float getBatteryLevel(Context context) {
        // Registering a null receiver only returns the current sticky battery intent. The level is
        // scaled to a percentage, e.g. level 45 of scale 50 gives 90.0.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);

        return (((float)level / (float)scale) * 100.0f);
    }

    /**
     * The ellipsis is appended after cutting, so the result can be three characters longer than
     * maxLength, e.g. abcdef with 3 gives abc...; null stays null.
     */
    public static String truncateString(String str, int maxLength, boolean includeEllipses) {
        return str == null ? null
                : str.length() > maxLength ? str.substring(0, maxLength)
                + (includeEllipses ? "..." : "")
                : str;
    }
}
