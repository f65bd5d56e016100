/*
 * Supplies SSL sockets, choosing between two factories for each host. Hosts that match the
 * dev-server name pattern get sockets from a separate SSL context, whose trust manager logs
 * server-certificate failures and then lets the handshake continue. Every other host uses a TLS
 * context with platform defaults. Either factory is wrapped in TLS11SocketFactory when the Android
 * version does not enable TLS 1.1 by default. The dev context is built on the first dev-host
 * socket and cached for later calls.
 */
package com.mibetro.common.jcservice;

import com.mibetro.common.Log;
import com.mibetro.common.utils.AndroidVersion;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class DevHttpsSocketFactory extends TLS11SocketFactory {
    private static final String TAG = "DevHttpsSocketFactory";

    private SSLContext _devSslContext = null;
    /**
     * Factory for all non-dev hosts, also used for cipher-suite queries and unconnected sockets;
     * fixed at construction.
     */
    private final SSLSocketFactory delegate;

    public DevHttpsSocketFactory() {
        super();
        delegate = getTls11AwareSocketFactory(getDefaultSocketFactory());
    }

    /**
     * On Android versions where TLS 1.1 is not on by default, wraps the given factory in
     * TLS11SocketFactory; otherwise returns it unchanged.
     */
    private SSLSocketFactory getTls11AwareSocketFactory(final SSLSocketFactory inSSLSocketFactory) {
        if(! AndroidVersion.isTls11EnabledByDefault()){
            return new TLS11SocketFactory(inSSLSocketFactory);
        }
        return inSSLSocketFactory;
    }

    private SSLSocketFactory getDefaultSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance(("TLS"));
            // Null key managers, trust managers and random source make the context use the
            // platform defaults.
            sslContext.init(null, null, null);
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            // A creation failure becomes an unchecked exception, so the constructor fails instead
            // of leaving the delegate unset.
            throw new RuntimeException("Failed to create socket factory", e);
        }
    }
    /**
     * Creates a new wrapper on each call, around the factory of the cached dev context.
     */
    private SSLSocketFactory getDevSocketFactory() throws IOException {
            return getTls11AwareSocketFactory(getDevSSLContext().getSocketFactory());
    }

    private SSLContext getDevSSLContext() throws IOException {
        // The first dev-host socket pays the cost of creating the context, and later calls reuse
        // it.
        if (_devSslContext == null) {
            _devSslContext = createDevSSLContext();
        }
        return _devSslContext;
    }

    private SSLContext createDevSSLContext() throws IOException {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            X509TrustManager defaultTrustManager = getDefaultTrustManager();
            context.init(null, new TrustManager[]{new DevTrustAllManager(defaultTrustManager)}, null);
            return context;
        } catch (Exception e) {
            // Any setup failure is rethrown as an IOException carrying only the message, so it
            // surfaces through the createSocket methods.
            throw new IOException(e.getMessage());
        }
    }

    private X509TrustManager getDefaultTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the system's default trusted certificates.
        tmf.init((KeyStore) null);

        TrustManager trustManagers[] = tmf.getTrustManagers();
        if (trustManagers.length == 0) {
            throw new NoSuchAlgorithmException("no trust manager found");
        }
        // Takes the first manager and casts it to X509TrustManager; an empty array is reported as
        // NoSuchAlgorithmException, which createDevSSLContext turns into IOException.
        return (X509TrustManager) trustManagers[0];
    }

    /**
     * Forwards client checks and accepted issuers to the default manager unchanged; only the
     * server check behaves differently.
     */
    private class DevTrustAllManager implements X509TrustManager {
        private final X509TrustManager _defaultTrustManager;

        public DevTrustAllManager(X509TrustManager defaultTrustManager) {
            _defaultTrustManager = defaultTrustManager;
        }

        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            _defaultTrustManager.checkClientTrusted(chain, authType);
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // A CertificateException from the default check is logged and not rethrown, so the
            // method returns normally and the handshake goes on.
            try {
                _defaultTrustManager.checkServerTrusted(chain, authType);
            } catch (CertificateException e) {
                Log.e(TAG, "Certificate trust failed: " + e);
            }
        }

        public X509Certificate[] getAcceptedIssuers() {
            return _defaultTrustManager.getAcceptedIssuers();
        }
    }

    /**
     * The host is lower-cased first and must then start with "dev" and end with the QA domain
     * suffix; an upper-case dev host still matches, but a host with "dev" only in the middle does
     * not.
     */
    private static boolean isDevSrv(final String host) {
        final String lowerCasedHost = host.toLowerCase(Locale.US);
        return lowerCasedHost.startsWith("dev") && lowerCasedHost.endsWith(".qa.vendor.example");
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        return delegate.createSocket();
    }

    @Override
    public Socket createSocket(final String host, final int port) throws IOException, UnknownHostException {
        final Socket result;
        if (isDevSrv(host)) {
            Log.w(TAG, "HTTPS trusting devsrv '" + host + "'");
            result = getDevSocketFactory().createSocket(host, port);
        } else {
            result = delegate.createSocket(host, port);
        }
        return result;
    }

    @Override
    public Socket createSocket(final String host, final int port,
                               final InetAddress localHost, final int localPort
    ) throws IOException, UnknownHostException {
        final Socket result;
        if (isDevSrv(host)) {
            Log.w(TAG, "HTTPS trusting devsrv '" + host + "'");
            result = getDevSocketFactory().createSocket(host, port,
                    localHost, localPort);
        } else {
            result = delegate.createSocket(host, port,
                    localHost, localPort);
        }
        return result;
    }

    @Override
    public Socket createSocket(final InetAddress host, final int port) throws IOException {
        final Socket result;
        // getHostName may do a reverse lookup when the address was built from a bare IP, and the
        // name it returns decides which factory is used.
        if (isDevSrv(host.getHostName())) {
            Log.w(TAG, "HTTPS trusting devsrv '" + host.getHostName() + "'");
            result = getDevSocketFactory().createSocket(host, port);
        } else {
            result = delegate.createSocket(host, port);
        }
        return result;
    }

    @Override
    public Socket createSocket(final InetAddress address, final int port,
                               final InetAddress localAddress, final int localPort
    ) throws IOException {
        final Socket result;
        if (isDevSrv(address.getHostName())) {
            Log.w(TAG, "HTTPS trusting devsrv '" + address.getHostName() + "'");
            result = getDevSocketFactory().createSocket(address, port,
                    localAddress, localPort);
        } else {
            result = delegate.createSocket(address, port,
                    localAddress, localPort);
        }
        return result;
    }

    /**
     * Layers TLS over an already connected socket; the host argument alone picks the factory.
     */
    @Override
    public Socket createSocket(final Socket socket, final String host,
                               final int port, final boolean autoClose
    ) throws IOException {
        final Socket result;
        if (isDevSrv(host)) {
            Log.w(TAG, "HTTPS trusting devsrv '" + host + "'");
            result = getDevSocketFactory().createSocket(socket, host,
                    port, autoClose);
        } else {
            result = delegate.createSocket(socket, host,
                    port, autoClose);
        }
        return result;
    }
}
