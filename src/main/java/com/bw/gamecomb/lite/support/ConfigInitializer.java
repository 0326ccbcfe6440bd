/*
 * Loads gamecomb.properties in init and keeps its serverUrl in a static field for getServerUrl,
 * which returns null until init has run.
 */
package com.bw.gamecomb.lite.support;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the SDK's settings file, gamecomb.properties, from the context's class loader.
 */
public class ConfigInitializer {
	private static String serverUrl;

	public static void init(Context context) {
		Properties properties = new Properties();
		// A missing file gives a null stream, so load throws and the failure surfaces as
		// IllegalStateException.
		try (InputStream in = context.getClassLoader().getResourceAsStream("gamecomb.properties")) {
			properties.load(in);
		} catch (Exception e) {
			throw new IllegalStateException("gamecomb.properties can't be read", e);
		}
		serverUrl = properties.getProperty("serverUrl");
	}

	public static String getServerUrl() {
		return serverUrl;
	}
}
