/*
 * Makes HttpsURLConnection use, by default, a TLS socket factory built on the platform's default
 * trust store.
 */
package com.util;

import android.content.Context;

import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * HTTPS 设置：网络请求用系统信任的证书建立 TLS 连接
 */
public class HttpsUtils {

	/**
	 * 以系统的证书库初始化 TLS，设为 HttpsURLConnection 的默认 SSLSocketFactory。失败时保留系统原有的设置。
	 */
	public static void initSslSocketFactory(Context context) {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the system's default trusted certificates.
			tmf.init((KeyStore) null);
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, tmf.getTrustManagers(), null);
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
		} catch (Exception e) {
			// Any failure leaves the earlier default socket factory untouched; only the stack
			// trace is printed.
			e.printStackTrace();
		}
	}
}
