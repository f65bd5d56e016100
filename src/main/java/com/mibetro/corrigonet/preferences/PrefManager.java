/*
 * Reads two kinds of app settings from the default SharedPreferences: the UI locale and the server
 * base URL. The URL is either a user-entered custom string or one of three fixed servers chosen by
 * a numeric id that is stored as a string. The static getLocale lets callers that only have a
 * Context read the locale without creating an instance.
 */
package com.mibetro.corrigonet.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mibetro.common.Log;

public class PrefManager {
    private static final String TAG = PrefManager.class.getSimpleName();
    public static final String SERVER_PREDEFINED_URL_KEY = "serverPredefinedURLs";
    public static final String SERVER_CUSTOM_URL_KEY= "serverCustomURL";
    public static final String SERVER_USE_CUSTOM_URL_KEY = "serverIsCustomURL";
    public static final String PRODUCTION_SERVER_URL = "https://primary.example";
    private static final int DEVELOPMENT_SERVER_ID = 2;
    private static final String DEVELOPMENT_SERVER_URL = "https://staging.example";
    private static final int PRODUCTION_SERVER_ID = 1;
    private static final int QA_SERVER_ID = 3;
    private static final String QA_SERVER_URL = "https://testing.example";
    public static final String APPLICATION_LOCALE_KEY = "applicationLocale";

    private final Context _context;
    
    public PrefManager(Context context) {
        this._context = context;
    }
    
    private SharedPreferences getPreferences() {
        return getPreferences(_context);
    }

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getLocale(){
        return getLocale(_context);
    }    
    public static String getLocale(Context context){
        // Falls back to "en" when no locale has been saved.
        return getPreferences(context).getString(APPLICATION_LOCALE_KEY,"en");
    }

    public boolean isCustomUrl() {
        return getPreferences().getBoolean(SERVER_USE_CUSTOM_URL_KEY, false);
    }

    public String getServerUrl() {
        String url;
        if (isCustomUrl()) {
            // The custom URL is trimmed; if the flag is on but no URL was saved, this returns an
            // empty string.
            url = getPreferences().getString(SERVER_CUSTOM_URL_KEY , "").trim();
        } else {
            // With nothing saved, the default "1" selects production. A saved value that is not
            // numeric makes Integer.parseInt throw NumberFormatException.
            String urlId = getPreferences().getString(SERVER_PREDEFINED_URL_KEY, String.valueOf(PRODUCTION_SERVER_ID));
            switch (Integer.parseInt(urlId)) {
                case PRODUCTION_SERVER_ID:
                    url = PRODUCTION_SERVER_URL;
                    break;
                case DEVELOPMENT_SERVER_ID:
                    url = DEVELOPMENT_SERVER_URL;
                    break;
                case QA_SERVER_ID:
                    url = QA_SERVER_URL;
                    break;
                // An id with no matching case, such as "7", is logged and falls back to the
                // production URL.
                default:
                    Log.e(TAG, "Unknown server type id " + urlId);
                    url = PRODUCTION_SERVER_URL;
            }
        }
        return url;
    }

    public boolean isCustomServerUrl() {
        // Reads the same key with the same default as isCustomUrl, so the two always return the
        // same value.
        return getPreferences().getBoolean(SERVER_USE_CUSTOM_URL_KEY, false);
    }
}
