package com.brametix.nls;

import org.eclipse.osgi.util.NLS;

/**
 * Messages shared by the program's parts; each field is filled from the key of the same name.
 */
public class AMMessages extends NLS {
	private static final String BUNDLE_NAME = "com.brametix.nls.messages"; //$NON-NLS-1$
	public static String Fav_regist;
	public static String Fav_remove;

	static {
		// Runs once, on first use of the class; each field takes the bundle value of its own name.
		NLS.initializeMessages(BUNDLE_NAME, AMMessages.class);
	}

	private AMMessages() {
	}
}
