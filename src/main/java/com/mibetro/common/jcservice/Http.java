/*
 * Sends XML requests, with an optional binary attachment, to the JCService endpoint over one
 * reused OkHttp client, and returns the reply as a ServerResponseWrapper. setHostName,
 * setRedirectUrl or restoreState must set the URL before sendRequest runs. sendRequest then
 * resolves the URL in getUri, frames the body in buildRequest, maps the status in
 * checkHttpResponseCode and decodes the body in parseHttpResponse. Network failures become
 * OfflineException; unexpected statuses and other I/O errors become the unchecked
 * JCServiceException.
 */
package com.mibetro.common.jcservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.utils.tools.JCServiceTools;
import com.mibetro.common.utils.tools.Validation;
import com.mibetro.corrigonet.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.apache.http.HttpStatus;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;

public class Http {
    private static final String TAG = "Http";

    /**
     * Connect timeout in milliseconds (60 seconds); reads and writes each allow 30 seconds.
     */
    public static final int CONNECT_TIMEOUT = 60000;

    private static final int READ_WRITE_TIMEOUT = 30000;

    /**
     * Same path as the non-secure slug, so switching to HTTPS in getUri changes only the protocol
     * prefix.
     */
    private static final String SECURE_SLUG = "/JCService/JCService.aspx";
    private static final String SECURE_PROTOCOL_PREFIX = "https://";
    private static final String NON_SECURE_SLUG = "/JCService/JCService.aspx";
    private static final String NON_SECURE_PROTOCOL_PREFIX = "http://";
    private static final String SERVER_URL_PREFERENCE_KEY = "http.url";
    private static final String BINARY_MIME_TYPE = "application/octet-stream";
    private static final String XML_MIME_TYPE = "text/xml";
    private static final String USER_AGENT_HEADER = "User-Agent";
    private static final String UTF8_CHARSET = "utf-8";
    private static final String CONTENT_TYPE_HEADER = "Content-Type";

    public static final LS BAD_URL_ERROR_MESSAGE = LS.fromResId(R.string.Error_Msg_InvalidServerURL);
    public static final LS EMPTY_URL_ERROR_MESSAGE = LS.fromResId(R.string.Error_Msg_ServerURLRequired);
    public static final LS SUPPOSEDLY_BAD_WIFI_MESSAGE = LS.fromResId(R.string.Error_Msg_WifiProxyError);

    private final Context _context;
    private final OkHttpClient _httpClient;

    /**
     * Full endpoint URL; null until set, and getUri rejects it while it is empty.
     */
    private String _url;

    public Http(Context context) {
        _context = context;
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // One client per Http instance serves every call and shares its connection pool and cookie
        // jar; only HTTP/1.1 is offered, and TLS sockets come from DevHttpsSocketFactory.
        _httpClient = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(READ_WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(READ_WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                .protocols(Arrays.asList(Protocol.HTTP_1_1))
                .sslSocketFactory(new DevHttpsSocketFactory())
                .cookieJar(new WebviewCookieHandler())
                .addInterceptor(logging)
                .build();

    }

    public boolean setHostName(String hostname) {
        boolean changed = false;
        if (!Tools.isEmpty(hostname)) {
            String newUrl = "";
            //just in case  if have specified the protocol in the hostname set in settings
            if (!hostname.startsWith(NON_SECURE_PROTOCOL_PREFIX) && !hostname.startsWith(SECURE_PROTOCOL_PREFIX)) {
                newUrl += NON_SECURE_PROTOCOL_PREFIX;
            }
            newUrl += hostname + NON_SECURE_SLUG ;

            // Returns true only for a different URL, so callers can act only on real changes.
            if (!newUrl.equals(_url)) {
                _url = newUrl;
                Log.d(TAG, "New url: " + _url);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Stores the URL as given, without adding a scheme or path.
     */
    public void setRedirectUrl(String url) {
        _url = url;
    }

    /**
     * Builds a POST whose User-Agent carries device info. With binary data, the body is the XML
     * length, the binary length, the UTF-8 XML bytes and then the binary bytes, sent as
     * octet-stream. Otherwise the UTF-8 XML alone is sent as text/xml.
     */
    private Request buildRequest(final XmlRequest request, HttpUrl uri) throws IOException {
        Request.Builder builder = new Request.Builder();
        builder.url(
                uri
        );

        builder.header(USER_AGENT_HEADER, "Android Mobile Client; " + Tools.getDeviceInfoForServerLog(_context));
        if (request.hasBinary()) {
            byte[] xml = request.getXml().getBytes(UTF8_CHARSET);
            byte[] binary = request.getBinary();
            byte[] xmlLength = JCServiceTools.convertIntToByte(xml.length);
            byte[] binaryLength = JCServiceTools.convertIntToByte(binary.length);

            // For 10 bytes of XML and a 100-byte attachment with four-byte length fields, the
            // buffer holds 4 + 4 + 10 + 100 = 118 bytes; parseHttpResponse reads replies in the
            // same layout.
            byte[] buffer = new byte[xmlLength.length + binaryLength.length + xml.length + binary.length];
            System.arraycopy(xmlLength, 0, buffer, 0, xmlLength.length);
            System.arraycopy(binaryLength, 0, buffer, xmlLength.length, binaryLength.length);
            System.arraycopy(xml, 0, buffer, xmlLength.length + binaryLength.length, xml.length);
            System.arraycopy(binary, 0, buffer, xmlLength.length + binaryLength.length + xml.length,
                    binary.length);
            builder.post(RequestBody.create(MediaType.parse(BINARY_MIME_TYPE), buffer));
            builder.header(CONTENT_TYPE_HEADER, BINARY_MIME_TYPE);
        }
        else {
            builder.post(RequestBody.create(MediaType.parse(XML_MIME_TYPE), request.getXml().getBytes(UTF8_CHARSET)));
            builder.header(CONTENT_TYPE_HEADER, XML_MIME_TYPE);
        }
        return builder.build();
    }

    private void checkHttpResponseCode(Response httpResponse) throws OfflineException, JCServiceException {
        int responseCode = httpResponse.code();
            Log.d(TAG, "RESPONSE CODE: " + responseCode);
            String errMsg = "HTTP Response: " + responseCode;
            // Status 200 passes. 400, 403, 500, 502, 503 and 504 raise OfflineException. Any other
            // code, such as 404 or a redirect, raises JCServiceException.
            switch (responseCode) {
                case HttpStatus.SC_OK:
                    break;
                case 400:
                case HttpStatus.SC_FORBIDDEN:
                case HttpStatus.SC_BAD_GATEWAY: {
                    throw new OfflineException(errMsg);
                }
                case 500:
                case HttpStatus.SC_SERVICE_UNAVAILABLE:
                case HttpStatus.SC_GATEWAY_TIMEOUT:
                    throw new OfflineException(errMsg);

                default: {
                    throw new JCServiceException(errMsg);
                }
            }
    }

    /**
     * Decodes the body according to its Content-Type. Octet-stream replies are read as a four-byte
     * XML length, a four-byte binary length, the UTF-8 XML, then the binary part; text/xml replies
     * are read whole. Any other type is logged with its headers, and with its body if textual, and
     * then ends as OfflineException. The finally block closes the body on every path.
     */
    private ServerResponseWrapper parseHttpResponse(Response httpResponse) throws OfflineException, IOException {
        final String contentType;
        contentType = httpResponse.header("Content-Type");

        ResponseBody body = httpResponse.body();
        if (body == null) {
            Log.d(TAG, "body is null");
            throw new OfflineException();
        }

        try {
            final InputStream responseContent = body.byteStream();
            if (responseContent == null) {
                Log.d(TAG, "responseContent is null");
                throw new OfflineException();
            }

            String xmlResponseData;
            byte[] binaryResponseData = null;
            byte[] inByteBuffer;

            if (contentType.startsWith(BINARY_MIME_TYPE)) {
                int xmlLength;
                inByteBuffer = Tools.readFromStream(responseContent, Integer.SIZE / 8);
                xmlLength = JCServiceTools.convertByteToInt(inByteBuffer);

                //let's be paranoid
                if (xmlLength == 0) {
                    // A reply with no XML part is rejected; this exception is unchecked, so
                    // sendRequest passes it on unchanged.
                    throw new JCServiceException(LS.fromResId(R.string.Error_Msg_MalformedBinaryResponse).toString(_context));
                }

                inByteBuffer = Tools.readFromStream(responseContent, Integer.SIZE / 8);
                int binaryLength = JCServiceTools.convertByteToInt(inByteBuffer);
                Log.d(TAG, "BINARY/XML LENGTH: " + binaryLength + "/" + xmlLength);

                inByteBuffer = Tools.readFromStream(responseContent, xmlLength);
                xmlResponseData = new String(inByteBuffer, UTF8_CHARSET);

                // A zero binary length leaves binaryResponseData null rather than an empty array.
                if (binaryLength > 0) {
                    binaryResponseData = Tools.readFromStream(responseContent, binaryLength);
                }
            }
            else if (contentType.startsWith(XML_MIME_TYPE)) {

                inByteBuffer = Tools.readAllFromStream(responseContent);
                xmlResponseData = new String(inByteBuffer, UTF8_CHARSET);

            } else {
                Log.e(TAG, "Unexpected response content-type '" + contentType + "'");
                final Map<String, List<String>> headers = httpResponse.headers().toMultimap();
                Log.i(TAG, "headers (" + headers.size() + "):");
                for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                    for (String s : entry.getValue()) {
                        Log.i(TAG, String.format(Locale.US, "'%s' - '%s'", entry.getKey(), s));
                    }
                }

                if (contentType.contains("text")) { // it can be like "text/html;charset=UTF-8" or just "text/html"
                    inByteBuffer = Tools.readAllFromStream(responseContent);
                    String responseString = new String(inByteBuffer, UTF8_CHARSET);
                    Log.i(TAG, "Response:\n" + responseString + "\n\nEnd of response.");
                }
                throw new OfflineException(SUPPOSEDLY_BAD_WIFI_MESSAGE.toString(_context));
            }

            // If building the log string runs out of memory, the response is logged again, cut to
            // 1250 characters.
            try {
                Log.i(TAG, "response: '" + xmlResponseData + "'");
            } catch (OutOfMemoryError e) {
                Log.i(TAG, "response: '" + Tools.truncateString(xmlResponseData, 1250, true) + "'");
            }

            // XML that fails to parse is reported as a partial server response through
            // OfflineException.
            try {
                return new ServerResponseWrapper(XmlResponseElement
                    .createFromString(xmlResponseData), binaryResponseData);
            } catch (XmlResponseElement.XmlResponseParseException e) {
                Log.e(TAG, "Failed to parse XML from server response.", e);
                throw new OfflineException(LS.fromResId(R.string.Error_Msg_PartialServerResponse)
                    .toString(_context));
            }
        } finally {
            Log.d(TAG, "Releasing resources");
            Tools.closeSafe(body);
        }
    }


    /**
     * Logs memory, battery and the request, then resolves the URL, builds and runs the call,
     * checks the status and parses the body. A failure of execute itself becomes OfflineException;
     * InvalidURLException from getUri and JCServiceException from the status check pass through
     * unchanged.
     */
    public ServerResponseWrapper sendRequest(XmlRequest request, boolean needsHttps) throws OfflineException, JCServiceException {
        Log.logMemory(TAG, "sendRequest ");
        Log.logBattery(TAG, _context);
        Log.d(TAG, "request: " + request.getXmlForLogging());
        try {
            Response httpResponse;
            HttpUrl uri = getUri(needsHttps);
            Log.d(TAG, "url: " + uri);
            Request httpRequest = buildRequest(request, uri);
            try {
                httpResponse = _httpClient.newCall(httpRequest).execute();
            } catch (IOException e) {
                throw new OfflineException(e);
            }
            checkHttpResponseCode(httpResponse);
            return parseHttpResponse(httpResponse);
        } catch (UnknownHostException e) {
            throw new OfflineException(e);
        } catch (SocketException e) {
            throw new OfflineException(e);
        } catch (ClientProtocolException e) {
            throw new OfflineException(SUPPOSEDLY_BAD_WIFI_MESSAGE.toString(_context), e);
        } catch (InterruptedIOException e) {
            throw new OfflineException(e);
        } catch (NoHttpResponseException e) {
            throw new OfflineException(e);
        } catch (IOException e) {
            throw new JCServiceException(e);
        }
    }

    private HttpUrl getUri(boolean needsHttps) {
        if (Tools.isEmpty(_url)) {
            throw new InvalidURLException(EMPTY_URL_ERROR_MESSAGE.toString(_context), _url);
        }
        String currentUrl;
        if (needsHttps) {
            currentUrl  = _url.replace(NON_SECURE_PROTOCOL_PREFIX, SECURE_PROTOCOL_PREFIX)
                    .replace(NON_SECURE_SLUG, SECURE_SLUG);
        } else {
            currentUrl = _url;
        }
        HttpUrl uri = HttpUrl.parse(currentUrl);
        // parse returns null for a malformed URL
        if (uri == null) {
            throw new InvalidURLException(BAD_URL_ERROR_MESSAGE.toString(_context), currentUrl);
        }
        String host = uri.host();
        if (Tools.isEmpty(host)) {
            throw new InvalidURLException(EMPTY_URL_ERROR_MESSAGE.toString(_context), uri.toString());
        }
        if (!Validation.isValidHost(host)) {
            throw new InvalidURLException(BAD_URL_ERROR_MESSAGE.toString(_context), uri.toString());
        }
        return uri;
    }

    public void clearCookies() {
        WebviewCookieHandler.clear();
    }

    /**
     * Puts the current URL under the preference key; nothing is saved until the caller applies or
     * commits the editor.
     */
    public void saveState(SharedPreferences.Editor editor) {
        editor.putString(SERVER_URL_PREFERENCE_KEY, _url);

    }

    public void restoreState(SharedPreferences pref) {
        // Without a saved value, a built-in default HTTPS address is used.
        _url = pref.getString(SERVER_URL_PREFERENCE_KEY, "https://app.vendor.example");
    }

    /**
     * Checks only that the key is present, not whether the stored URL would pass getUri.
     */
    public static boolean hasValidState(SharedPreferences pref) {
        return pref.getAll().containsKey(SERVER_URL_PREFERENCE_KEY);
    }

}
