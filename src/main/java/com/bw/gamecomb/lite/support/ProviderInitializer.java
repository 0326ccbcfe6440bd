/*
 * Holds one static Provider that init builds from ConfigInitializer's server URL, so
 * ConfigInitializer.init must run first, and getProvider returns null until init has run. The
 * Provider's post form-encodes a parameter map, posts it to the URL plus a path and parses the
 * reply as a JSON object.
 */
package com.bw.gamecomb.lite.support;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Makes the provider through which the SDK's tasks reach the order server.
 */
public class ProviderInitializer {
	private static Provider provider;

	public static class Provider {
		private final String serverUrl;

		Provider(String serverUrl) {
			this.serverUrl = serverUrl;
		}

		/**
		 * Posts the params, form encoded, and returns the server's JSON answer.
		 */
		public JSONObject post(String path, Map<String, String> params) throws Exception {
			// Null values are skipped and only values are URL-encoded. For example, {price=6,
			// extraData=null, productName=a b} gives price=6&productName=a+b, with the pairs in
			// the map's iteration order.
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getValue() != null) {
					body.append(body.length() == 0 ? "" : "&").append(entry.getKey()).append('=')
							.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// Asking for the output stream with output enabled makes HttpURLConnection send a
			// POST. Connecting and reading each fail with an exception after 10 s.
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.toString().getBytes("UTF-8"));
			}
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			// An HTTP error status makes getInputStream throw, and a reply that is not a JSON
			// object makes the constructor below throw, so every failure reaches the caller as an
			// exception.
			try (InputStream in = connection.getInputStream()) {
				in.transferTo(answer);
			}
			return new JSONObject(answer.toString("UTF-8"));
		}
	}

	public static void init(Context context) {
		provider = new Provider(ConfigInitializer.getServerUrl());
	}

	public static Provider getProvider() {
		return provider;
	}
}
