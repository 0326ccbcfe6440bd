package com.bw.gamecomb.baidupingtai.util;

/**
 * Every call is a no-op, so order details passed here never reach any output.
 */
public class Logger {
	// logging is disabled
	public static void log(String msg) {
	}
}
