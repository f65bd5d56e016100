/*
 * Socket factory that forwards every call to a wrapped SSLSocketFactory and turns on TLS 1.1 and
 * 1.2 on each socket it returns. The cipher suite methods pass through unchanged. Every
 * createSocket overload sends the delegate's socket through enableTLS, so the protocol setting is
 * applied in one place.
 */
package com.mibetro.common.jcservice;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps another factory and enables TLS 1.1 and 1.2 on the sockets it creates; before API level
 * 21 they are supported but not enabled.
 */
public class TLS11SocketFactory extends SSLSocketFactory {
    /**
     * setEnabledProtocols treats this array as the complete enabled list, so any protocol not
     * named here, such as TLS 1.0, is disabled on each wrapped socket.
     */
    private static final String[] TLS_PROTOCOLS = {"TLSv1.1", "TLSv1.2"};

    // Named "delegate" so that OkHttp finds the wrapped factory's trust manager by reflection.
    private final SSLSocketFactory delegate;

    public TLS11SocketFactory() {
        // The no-argument form wraps the platform's default SSL factory.
        this((SSLSocketFactory) SSLSocketFactory.getDefault());
    }

    public TLS11SocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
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
        return enableTLS(delegate.createSocket());
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // The layered form wraps a socket that is already connected, and autoClose is passed to
        // the delegate unchanged.
        return enableTLS(delegate.createSocket(socket, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTLS(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTLS(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTLS(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTLS(delegate.createSocket(address, port, localAddress, localPort));
    }

    private static Socket enableTLS(Socket socket) {
        // A socket that is not an SSLSocket has no protocol list, so it is returned as the
        // delegate made it.
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(TLS_PROTOCOLS);
        }
        return socket;
    }
}
