package com.brametix.util;

public class NetworkUtil {

	/** Browser-like user agent sent to the web services. */
	public static String USER_AGENT = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36"; //$NON-NLS-1$

	private NetworkUtil() {
	}
}
