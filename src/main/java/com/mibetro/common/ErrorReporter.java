/*
 * Persists error information in a private SharedPreferences file and later writes it into an
 * outgoing XmlRequest. Crash and background-task exceptions are stored as text under separate keys
 * by putException. Offline failures are only counted, together with the time of the first one.
 * fillRequest reads all four values and emits an error element only when something is stored. It
 * does not clear them; that is left to resetErrors or clearState.
 */
package com.mibetro.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.mibetro.common.jcservice.XmlRequest;

public class ErrorReporter {
    private static final String ERRORS_STORAGE_NAME = "ApplicationErrors";
    private static final String LAST_UNCAUGHT_EXCEPTION = "LastUncaughtException";
    private static final String LAST_ASYNC_TASK_EXCEPTION = "LastAsyncTaskException";
    private static final String OFFLINE_EXCEPTIONS_COUNT = "OfflineExceptionsCount";
    private static final String OFFLINE_EXCEPTIONS_TIMESTAMP = "OfflineExceptionsTimestamp";
    private static String TAG = "ErrorReporter";

    private final SharedPreferences _pref;
    private final Context _androidContext;

    public ErrorReporter(Context context) {
        _androidContext = context;
        _pref = context.getSharedPreferences(ERRORS_STORAGE_NAME, Context.MODE_PRIVATE);
    }

    public void saveUnhandledException(Throwable ex) {
        putException(LAST_UNCAUGHT_EXCEPTION, ex);
    }

    public void saveAsyncTaskException(Throwable ex) {
        putException(LAST_ASYNC_TASK_EXCEPTION, ex);
    }

    /**
     * Only the first increment after a reset records the timestamp, so the stored time marks the
     * start of the current offline run rather than the latest failure.
     */
    public void incrementOfflineExceptionsCount() {
        try {
            int offlineCount = _pref.getInt(OFFLINE_EXCEPTIONS_COUNT, 0);
            SharedPreferences.Editor edit = _pref.edit();
            if (offlineCount == 0) {
                edit.putLong(OFFLINE_EXCEPTIONS_TIMESTAMP, CurrentTimeProvider.currentLocalTime());
            }
            edit.putInt(OFFLINE_EXCEPTIONS_COUNT, offlineCount + 1);
            edit.commit();
        } catch (Exception e) {
            Log.e(TAG, "Error when incrementOfflineExceptionsCount", e);
        }
    }

    public void fillRequest(XmlRequest request) {
        String unhandledException = _pref.getString(LAST_UNCAUGHT_EXCEPTION, null);
        String asyncTaskException = _pref.getString(LAST_ASYNC_TASK_EXCEPTION, null);

        int offlineCount = _pref.getInt(OFFLINE_EXCEPTIONS_COUNT, 0);
        long offlineTime = _pref.getLong(OFFLINE_EXCEPTIONS_TIMESTAMP, 0);

        try {
            if (!Tools.isEmpty(unhandledException) || !Tools.isEmpty(asyncTaskException)
                    || offlineCount > 0) {
                request.startTag("error");
                request.attribute("di", Tools.getDeviceInfoForServerLog(_androidContext));

                // oct is the time elapsed since the first counted offline exception, e.g. first
                // one stored at 1,000,000 ms and request built at 1,060,000 ms gives 60000.
                if (offlineCount > 0) {
                    request.attribute("oc", offlineCount);
                    request.attribute("oct",
                            (CurrentTimeProvider.currentLocalTime() - offlineTime));
                }
                if (unhandledException != null) {
                    request.startTag("ue");
                    request.text(unhandledException);
                    request.endTag("ue");
                }
                if (asyncTaskException != null) {
                    request.startTag("ae");
                    request.text(asyncTaskException);
                    request.endTag("ae");
                }
                request.endTag("error");
            }
        } catch (RuntimeException e) {
            // If writing fails, the stored errors are discarded and replaced by this exception, so
            // the next request reports this failure instead of retrying the same data.
            Log.e(TAG, "Exception in ErrorReporter.fillRequest");
            resetErrors();
            saveUnhandledException(e);
        }
    }

    public void resetErrors() {
        try {
            SharedPreferences.Editor edit = _pref.edit();
            edit.putInt(OFFLINE_EXCEPTIONS_COUNT, 0);
            edit.putLong(OFFLINE_EXCEPTIONS_TIMESTAMP, 0);
            edit.putString(LAST_UNCAUGHT_EXCEPTION, null);
            edit.putString(LAST_ASYNC_TASK_EXCEPTION, null);
            edit.commit();
        } catch (Exception e) {
            Log.e(TAG, "Error when putting exception", e);
        }
    }

    private void putException(String name, Throwable ex) {
        try {
            SharedPreferences.Editor edit = _pref.edit();
            // Text is the class name, the quoted message and the full stack trace; the literal
            // written between them is a backslash followed by n, not a line break.
            edit.putString(name, ex.getClass().getName() + ": '" + ex.getMessage() + "'\\n"
                    + Tools.getStackTrace(ex));
            edit.commit();
        } catch (Exception e) {
            Log.e(TAG, "Error when putting exception", e);
        }

    }

    /**
     * Removes every key in this preferences file, whereas resetErrors writes zero and null values
     * under the known keys.
     */
    public void clearState() {
        _pref.edit().clear().commit();
    }

}
