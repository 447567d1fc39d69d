/*
 * Sends error messages to the single SLF4J logger "com.brametix"; the class cannot be
 * instantiated.
 */
package com.brametix.logger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Log {

	private static final Logger logger = LoggerFactory.getLogger("com.brametix"); //$NON-NLS-1$

	private Log() {
	}

	public static void sendError(String message) {
		logger.error(message);
	}
}
