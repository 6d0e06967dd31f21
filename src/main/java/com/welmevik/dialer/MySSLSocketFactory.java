/*
 * Lets Apache HttpClient open TLS sockets built by a caller-supplied SSLContext, so that context's
 * key and trust managers decide the handshake.
 */
package com.welmevik.dialer;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * An SSLSocketFactory whose sockets come from the given SSLContext and its trust managers.
 */
public class MySSLSocketFactory extends SSLSocketFactory {
	private final SSLContext sslContext;

	public MySSLSocketFactory(SSLContext context) throws GeneralSecurityException {
		super((KeyStore) null);
		sslContext = context;
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		// Wraps an already connected plain socket in TLS.
		return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}

	@Override
	public Socket createSocket() throws IOException {
		// Returns an unconnected socket; HttpClient connects it afterwards.
		return sslContext.getSocketFactory().createSocket();
	}
}
