/*
 * Sends one form POST per call through a new HttpClient that is closed when the call ends. Plain
 * http uses HttpClient's socket factory. For https, a subclass opens the plain socket, wraps it in
 * the platform's default TLS socket and completes the handshake before handing it back.
 */
package com.daltezo.spytools.utils.network;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class NetworkUtils {

	/**
	 * Posts the fields as a form and returns the reply's body. When the system property
	 * spytools.server is set (for example http://127.0.0.1:8080), https://host/path goes to
	 * http://127.0.0.1:8080/host/path instead.
	 */
	public static String doPostRequest(String url, LinkedHashMap<String, String> parameters)
			throws ClientProtocolException, IOException {
		String server = System.getProperty("spytools.server");
		if (server != null && server.length() > 0) {
			url = server + "/" + url.replaceFirst("^https?://", "");
		}
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : parameters.entrySet()) {
			pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		HttpPost post = new HttpPost(url);
		// Fields are URL-encoded as UTF-8, in the map's insertion order.
		post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
		// HttpClient's own SSL socket factory cannot load: Android's older org.apache.http.conn.ssl
		// classes shadow its hostname verifiers. https lays the platform's TLS over a plain socket.
		CloseableHttpClient client = HttpClients.custom().setConnectionManager(new BasicHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory> create().register("http", PlainConnectionSocketFactory.getSocketFactory())
						.register("https", new PlainConnectionSocketFactory() {
							@Override
							public Socket connectSocket(int timeout, Socket socket, HttpHost host, InetSocketAddress remote,
									InetSocketAddress local, HttpContext context) throws IOException {
								// The connected plain socket is wrapped with the target host name
								// and port. autoClose true closes the plain socket along with the
								// TLS one.
								SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(
										super.connectSocket(timeout, socket, host, remote, local, context), host.getHostName(),
										remote.getPort(), true);
								SSLParameters params = ssl.getSSLParameters();
								// "HTTPS" endpoint identification makes the handshake check the
								// certificate's name against the host, on top of checking the
								// certificate chain.
								params.setEndpointIdentificationAlgorithm("HTTPS");
								ssl.setSSLParameters(params);
								// Handshaking here means certificate or protocol failures surface
								// as an IOException while connecting.
								ssl.startHandshake();
								return ssl;
							}
						}).build())).build();
		try {
			// The body is returned whatever the HTTP status, so error pages reach the caller's
			// JSON parsing.
			return EntityUtils.toString(client.execute(post).getEntity(), "UTF-8");
		} finally {
			// Closing the client also shuts its connection manager and socket, even when execute
			// throws.
			client.close();
		}
	}
}
