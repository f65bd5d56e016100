package com.mibetro.common.jcservice;

import android.webkit.CookieManager;

import com.mibetro.common.Tools;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Cookie jar backed by the Android built-in WebView CookieManager.
 */
public final class WebviewCookieHandler implements CookieJar {

    private CookieManager _webviewCookieManager;

    /**
     * Shares the process-wide WebView cookie store, so cookies set by HTTP calls are visible to
     * WebViews and the reverse.
     */
    public WebviewCookieHandler() {
        _webviewCookieManager = CookieManager.getInstance();
    }

    /**
     * Removes every cookie from the shared store, including cookies WebViews set.
     */
    public static void clear() {
        CookieManager.getInstance().removeAllCookie();
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

        // Iterates over a copy so the caller's list is not traversed directly while cookies are
        // stored.
        List<Cookie> cookiesCopy = new ArrayList<>(cookies);

        for (Cookie cookie : cookiesCopy) {
            _webviewCookieManager.setCookie(url.toString(), cookie.toString());
        }

    }

    /**
     * The cookie string comes back as "a=1; b=2"; each piece is parsed separately against the
     * request URL. Cookie.parse may return null for a malformed piece, and such a piece is
     * skipped.
     */
    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        String cookiesString = _webviewCookieManager.getCookie(url.toString());
        List<Cookie> cookies = new ArrayList<Cookie>();
        if (cookiesString != null && !Tools.isEmpty(cookiesString)) {
            String[] cookieHeaders = cookiesString.split(";");
            for (String header : cookieHeaders) {
                Cookie cookie = Cookie.parse(url, header);
                if (cookie != null) {
                    cookies.add(cookie);
                }
            }
        }
        return cookies;
    }
}
