/*
 * Talks to the server over an Http transport and keeps the login session. Every request passes
 * through sendRequest, which holds one lock, stamps a sequence number when asked, sends, and
 * checks the xs result code. A LOGIN_FAILED reply triggers one silent re-login with the stored
 * credentials and a single resend. login builds the l request, follows at most one redirect and
 * turns the reply into a Session. The session and the transport state can be saved to and restored
 * from SharedPreferences.
 */
package com.mibetro.corrigonet.jcservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.NetworkInfo;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.jcservice.Credentials;
import com.mibetro.common.jcservice.Http;
import com.mibetro.common.jcservice.JCServiceException;
import com.mibetro.common.jcservice.OfflineException;
import com.mibetro.common.jcservice.RequestNumberManager;
import com.mibetro.common.jcservice.RequestsSequence;
import com.mibetro.common.jcservice.SequenceNumber;
import com.mibetro.common.jcservice.ServerResponseWrapper;
import com.mibetro.common.jcservice.ServerVersion;
import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.jcservice.XsCode;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.queue.ServerFailureException;

import java.math.BigDecimal;

public class Client {

    private static final String TAG = "Client";

    private final Context _appContext;
    private final MibetroContext _context;

    /**
     * Guards every request and login; Java monitors are reentrant, so loginImpl can call
     * sendRequest, and sendRequest can call reLogin, while already holding it.
     */
    private final Object _requestLock = new Object();
    private final Http _transport;
    private Session _session;
    /**
     * Set by a successful login or restoreState and cleared by markNotLoggedIn; sendRequest does
     * not read it, because the server's LOGIN_FAILED reply is what triggers a re-login.
     */
    private boolean _isLoggedIn = false;

    public Client(MibetroContext context, String hostName) {
        this._transport = new Http(context.getAndroidContext());
        this._appContext = context.getAndroidContext();
        this._context = context;
        this._transport.setHostName(hostName);
    }

    /**
     * Public entry point that allows one automatic re-login and resend if the server reports
     * LOGIN_FAILED.
     */
    public ServerResponseWrapper sendRequest(XmlRequest request, RequestsSequence sequence, boolean enforceSecure)
            throws OfflineException, LoginFailureException, ServerFailureException {
        return sendRequest(request, sequence, enforceSecure, true);
    }

    /**
     * Used for login and logout: no sequence number, always secure, and no re-login, so a
     * LOGIN_FAILED reply becomes a LoginFailureException instead of recursing into loginImpl.
     */
    private ServerResponseWrapper sendLoginManagementRequest(XmlRequest request)
            throws OfflineException, ServerFailureException, LoginFailureException {
        return sendRequest(request, RequestsSequence.NoSequence, true, false);
    }

    private ServerResponseWrapper sendRequest(XmlRequest request, RequestsSequence sequence, boolean enforceSecure, boolean mustReLogin)
            throws OfflineException, LoginFailureException, ServerFailureException {
        throwIfKnownOffline();
        synchronized (_requestLock) {

            RequestNumberManager numberManager = null;
            // Numbered sequences take their number from a RequestNumberManager; unless the
            // sequence increments only after a response, the counter advances before sending, so a
            // failed send still consumes the number.
            if (sequence != RequestsSequence.NoSequence) {

                numberManager = new RequestNumberManager(sequence, _context);
                SequenceNumber sequenceNumber = numberManager.getSequenceNumber();

                request.setSequenceNumber(sequence, sequenceNumber.getValue());
                if (!sequence.isIncrementOnlyAfterResponse()) {
                    numberManager.incrementSequenceNumber();
                }
            }

            ServerResponseWrapper response = _transport.sendRequest(request, enforceSecure);

            // For increment-after-response sequences the counter advances only once the transport
            // has returned; if the transport throws, the number is not advanced.
            if (sequence.isIncrementOnlyAfterResponse() && numberManager != null) {
                numberManager.incrementSequenceNumber();
            }

            XsCode result = response.xmlResponse.getXsResult();
            if (result == XsCode.LOGIN_FAILED) {
                // Reached on the resend after a re-login or on a login-management request: the
                // login state is cleared and the server's xlr code is reported, defaulting to -1
                // (UnknownCode) when the attribute is absent.
                if (!mustReLogin) {
                    markNotLoggedIn();
                    int xlr = response.xmlResponse.getIntAttribute("xlr", LoginFailureException.XlrCode.UnknownCode.getXlr());
                    throw new LoginFailureException(LoginFailureException.XlrCode.fromServerValue(xlr));
                } else {
                    // The resend passes mustReLogin as false, so a repeated LOGIN_FAILED throws
                    // instead of looping; it also goes through sequence numbering again.
                    reLogin();
                    response = sendRequest(request, sequence, enforceSecure, false); // repeat request after re-login
                }
            } else {
                // REDIRECT is not treated as an error here, so loginImpl can follow it.
                ServerFailureException sfe = parseMessageXsCode(response.xmlResponse);
                if (sfe != null) {
                    throw sfe;
                }
            }
            return response;
        }
    }

    /**
     * Parses xs response code from the message and
     * returns the exception if it's an error code, null otherwise
     */
    public static ServerFailureException parseMessageXsCode(XmlResponseElement response) throws JCServiceException {
        XsCode xs = response.getXsResult();
        // SUCCESS, SUCCESS_CONTENT_OUT_OF_SYNC and REDIRECT pass; any other code, LOGIN_FAILED
        // included, yields an exception for the caller to throw.
        if (xs != XsCode.SUCCESS && xs != XsCode.SUCCESS_CONTENT_OUT_OF_SYNC && xs != XsCode.REDIRECT) {
            return new ServerFailureException(xs);
        }
        return null;
    }

    public Session login(Credentials credentials) throws OfflineException, LoginFailureException {
        return loginImpl(credentials, true);
    }

    private void reLogin() throws LoginFailureException, OfflineException {
        try {
            // Reuses the credentials held by the current session, so a session from login or
            // restoreState must already exist.
            loginImpl(_session.getCredentials(), false);
        } catch (LoginFailureException e) {
            markNotLoggedIn();
            throw e;
        }
    }

    private Session loginImpl(Credentials credentials, boolean isHumanLogin) throws OfflineException, LoginFailureException {
        if (credentials == null) {
            throw new IllegalArgumentException("Credentials are empty");
        }
        synchronized (_requestLock) {
            try {
                // Old cookies are dropped so that the login request is not sent with the previous
                // session's cookies.
                _transport.clearCookies();
                XmlRequest request = buildLoginRequest(credentials, credentials.getDeviceId(), isHumanLogin);

                ServerResponseWrapper response = sendLoginManagementRequest(request);
                XsCode result = response.xmlResponse.getXsResult();
                // Only one redirect is followed: the transport is pointed at the u URL and the
                // same request is resent, and a second REDIRECT fails with INFINITE_REDIRECT.
                if (result == XsCode.REDIRECT) {
                    String newUrl = response.xmlResponse.getAttributeValue("u");
                    _transport.setRedirectUrl(newUrl);
                    response = sendLoginManagementRequest(request);
                    result = response.xmlResponse.getXsResult();
                    if(result == XsCode.REDIRECT) {
                        throw new LoginFailureException(LoginErrorType.INFINITE_REDIRECT);
                    }
                }
                // If parsing throws LoginFailureException, _session and the logged-in flag keep
                // their previous values.
                _session = parseSessionFromLoginResponse(response.xmlResponse, credentials);
                _isLoggedIn = true;
                return _session;
            } catch (ServerFailureException e) {
                Log.e(TAG, "Login Request problem", e);
                throw new LoginFailureException(LoginErrorType.UNKNOWN);
            }
        }
    }

    private Session parseSessionFromLoginResponse(XmlResponseElement response, Credentials credentials) throws LoginFailureException {
        Session session = new Session();
        session.setUserId(Integer.parseInt(response.getAttributeValue("id")));
        session.setDatabaseId(Integer.parseInt(response.getAttributeValue("db")));
        session.setUserDisplayName(response.getAttributeValue("n"));
        session.setModules(response.getAttributeValue("ma"));
        session.setPermissions(response.getIntAttribute("up"));
        session.setFinAdmin(response.getBoolAttribute("fa", false));
        // The device id from the reply is written back into the caller's credentials before the
        // scope and version checks, so it is updated even when the login is then rejected.
        credentials.setDeviceId(response.getAttributeValue("d"));
        session.setCredentials(credentials);

        String serverVersion = response.getAttributeValue("b");
        session.setServerVersion(ServerVersion.parseServerVersionSafe(serverVersion));

        String pi = response.getAttributeValue("pi");
        if (pi != null) {
            session.setPollInterval(Integer.parseInt(pi));
        }

        String nteLimit = response.getAttributeValue("nte");
        if (nteLimit != null) {
            session.setNteLimit(new BigDecimal(nteLimit));
        }

        // A zero team (xt) or community (xp) id rejects the login; the portfolio id (xpr) has no
        // such check.
        int attrTeam = response.getIntAttribute("xt");
        if(attrTeam == 0) {
            throw new LoginFailureException(LoginErrorType.BAD_TEAM_SCOPE);
        }
        int attrCommunity = response.getIntAttribute("xp");
        if(attrCommunity == 0) {
            throw new LoginFailureException(LoginErrorType.BAD_COMMUNITY_SCOPE);
        }

        session.setTeamId(attrTeam);
        session.setCommunityId(attrCommunity);
        session.setPortfolioId(response.getIntAttribute("xpr"));

        // Any non-empty ud value fails the login with CLIENT_VERSION_IS_OUTDATED, after all
        // earlier fields have been parsed.
        String url = response.getAttributeValue("ud");
        if (!Tools.isEmpty(url)) {
            throw new LoginFailureException(LoginErrorType.CLIENT_VERSION_IS_OUTDATED);
        }

        int woUpdateTimeout = response.getIntAttribute("nt");
        int woExpirationOnComplete = response.getIntAttribute("wa");
        session.setWoUpdateTimeout(woUpdateTimeout);
        session.setWoExpOnComplete(woExpirationOnComplete);

        return session;
    }

    private XmlRequest buildLoginRequest(Credentials credentials, String deviceId, boolean isHumanLogin) {
        XmlRequest request = new XmlRequest();
        request.startTag("l");
        request.attribute("u", credentials.getUsername());
        request.attribute("p", credentials.getPassword());
        request.attribute("c", credentials.getCompany());

        // The device id is sent only once known, for example after a previous login stored d into
        // the credentials.
        if(deviceId != null) {
            request.attribute("d", deviceId);
        }

        request.attribute("b", Tools.getBuildVersion(_appContext));
        request.attribute("pl", 6); // platform
        request.attribute("h", isHumanLogin); // Human login flag, true when user initiates login, false otherwise
        request.attribute("di", Tools.getDeviceInfoForServerLog(_appContext));
        request.endTag("l");
        request.endDocument();
        request.setSecuredAttributes("p");
        return request;
    }

    /**
     * Goes through the login-management path, so LOGIN_FAILED throws rather than re-logging in;
     * local state is cleared on success and on LoginFailureException, while ServerFailureException
     * and OfflineException leave it unchanged.
     */
    public void logout() throws ServerFailureException, OfflineException, LoginFailureException {
        XmlRequest request = new XmlRequest();
        request.startTag("lo");
        request.attribute("s", "0");
        request.endTag("lo");
        request.endDocument();

        try {
            sendLoginManagementRequest(request);
            markNotLoggedIn();
        }
        catch (LoginFailureException e) {
            markNotLoggedIn();
            throw e;
        }
    }

    /**
     * Keeps _session, so reLogin can still read the stored credentials afterwards.
     */
    public void markNotLoggedIn() {
        _isLoggedIn = false;
        _transport.clearCookies();
    }

    public boolean isLoggedIn() {
        return _isLoggedIn;
    }

    public Session getSession() {
        return _session;
    }

    public void throwIfKnownOffline() throws OfflineException {
        if(isKnownOffline()) {
            throw createDefaultOfflineException();
        }
    }

    public static OfflineException createDefaultOfflineException() {
        return new OfflineException();
    }

    private static boolean isGoodConnection(NetworkInfo networkInfo) {
        return (networkInfo != null) &&
                networkInfo.isAvailable() &&
                networkInfo.isConnectedOrConnecting();
    }

    private boolean isKnownOffline() {
        return false; // client is always trying
    }

    public void saveState(SharedPreferences.Editor editor) {
        _session.saveState(editor);
        _transport.saveState(editor);
    }

    /**
     * Marks the client logged in from stored state without contacting the server; if the server no
     * longer accepts the session, the next sendRequest gets LOGIN_FAILED and logs in again.
     */
    public Session restoreState(SharedPreferences pref) {
        _session = new Session(pref);
        _transport.restoreState(pref);
        _isLoggedIn = true;
        return _session;
    }

    /**
     * Both the transport and the session must have valid saved state.
     */
    public static boolean hasValidState(SharedPreferences pref) {
        return Http.hasValidState(pref) && Session.hasValidState(pref);
    }
}
